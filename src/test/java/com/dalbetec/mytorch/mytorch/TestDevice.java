/*
 * Gives tests one simulated device. It registers back camera "0" with a flash on the shadow
 * CameraManager and reads that camera's torch state. It also sends battery broadcasts and
 * dispatches touches, and checks that a screen is declared in the manifest. Timing helpers such as
 * watchFlashes poll the torch between runs of the main looper's pending work, so the app's posted
 * tasks run while time passes on the wall clock.
 */
package com.dalbetec.mytorch.mytorch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device that tests run the app on: its cameras, and a finger on its screen.
 */
public class TestDevice {
    public static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    /** Adds a camera facing the given way, with or without a flash. */
    public static CameraCharacteristics addCamera(String id, int facing, boolean flash) {
        // A blank characteristics object; only lens facing and flash availability are set on it,
        // and it is registered under the given id.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameraManager()).addCamera(id, characteristics);
        return characteristics;
    }

    /** Camera "0", facing back, with its flash off. */
    public static void addBackCameraWithFlash() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        try {
            // Records the torch as off for camera "0", so every test starts from a known unlit
            // state before the app acts.
            cameraManager().setTorchMode("0", false);
        } catch (CameraAccessException e) {
            // Wraps the checked exception so that callers need not declare it, and a failure still
            // fails the test.
            throw new AssertionError(e);
        }
    }

    /** The explicit intent that the platform starts a screen with; fails for one the manifest lacks. */
    public static Intent declared(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, screen);
        // A null resolution means the manifest declares no activity for this class, so the test
        // stops here rather than launching an undeclared screen.
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AssertionError(screen.getName() + " is not in the manifest");
        }
        return intent;
    }

    /**
     * Only camera "0" is observed, matching the single camera that addBackCameraWithFlash
     * registers.
     */
    public static boolean torchOn() {
        return shadowOf(cameraManager()).getTorchMode("0");
    }

    /** The platform's battery broadcast, delivered on the main thread. */
    public static void sendBattery(int level, int status) {
        // The scale is fixed at 100, so level reads as a percentage.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Running the queued main-thread work delivers the broadcast to registered receivers
        // before this method returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Watches the torch, running the main thread's work as it goes, until done says so of the
     * flashes seen so far or maxMillis pass, and returns how long each whole flash lasted, in ms.
     */
    public static List<Long> watchFlashes(long maxMillis, Predicate<List<Long>> done) throws InterruptedException {
        List<Long> flashes = new ArrayList<>();
        long end = System.currentTimeMillis() + maxMillis;
        // A value of -1 means no flash is under way; otherwise it holds the wall-clock time at
        // which the torch was first seen lit.
        long litAt = -1;
        // done is tested before each poll, so it sees only whole flashes recorded so far; it can
        // also stop on torch state alone, as callers do with a predicate that ignores the list.
        while (System.currentTimeMillis() < end && !done.test(flashes)) {
            ShadowLooper.idleMainLooper();
            long now = System.currentTimeMillis();
            // If the torch is already lit on the first poll, the flash is timed from that poll, so
            // the first entry can be shorter than the real flash.
            if (torchOn() && litAt < 0) {
                litAt = now;
            } else if (!torchOn() && litAt >= 0) {
                // For example, lit first seen at 1000 and off first seen at 1250 records 250; a
                // flash still lit when time runs out is not recorded.
                flashes.add(now - litAt);
                litAt = -1;
            }
            // The 1 ms sleep keeps measurements within a few milliseconds while letting other
            // threads run.
            Thread.sleep(1);
        }
        return flashes;
    }

    public static void touch(View view, int action) {
        touch(view, action, 1, 1);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same uptime; the trailing 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is handed back to MotionEvent's pool once dispatched, so it must not be
        // touched afterwards.
        event.recycle();
    }

    public static void press(View view) {
        // Down then up at the same point makes a tap, which views treat as a click.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }
}
