/*
 * Exercises the torch's main screen under Robolectric against TestDevice's fake camera and
 * battery: torch switching, the screens its buttons start, the battery display and the counting
 * that decides when an interstitial shows. Each test opens a fresh activity, and the helpers read
 * the activity field, so open must come first. Private members are reached through
 * ReflectionHelpers.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.dalbetec.mytorch.mytorch.battery.BatteryView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        // Adds a back camera with flash before every test, so a test that wants no flash must
        // remove it first.
        TestDevice.addBackCameraWithFlash();
    }

    private MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private void pressPower() {
        TestDevice.press(activity.findViewById(R.id.powerButton));
    }

    /**
     * The resource id the drawable was made from tells which button image is showing.
     */
    private int powerImage() {
        ImageButton power = activity.findViewById(R.id.powerButton);
        return shadowOf(power.getDrawable()).getCreatedFromResId();
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Robolectric hands out each recorded start only once, so every call takes the next intent, or
     * null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openingLightsTheTorchAndThePowerButtonTogglesIt() {
        open();
        assertTrue(TestDevice.torchOn());
        assertEquals(R.drawable.new_button_on, powerImage());
        assertTrue(screenKeptOn());

        View power = activity.findViewById(R.id.powerButton);
        // The pressed image shows on ACTION_DOWN, but the torch only switches off on ACTION_UP,
        // which also drops the keep-screen-on flag.
        TestDevice.touch(power, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.new_button_on_pressed, powerImage());
        TestDevice.touch(power, MotionEvent.ACTION_UP);
        assertFalse(TestDevice.torchOn());
        assertEquals(R.drawable.new_button, powerImage());
        assertFalse(screenKeptOn());

        pressPower();
        assertTrue(TestDevice.torchOn());
        assertEquals(R.drawable.new_button_on, powerImage());
        assertTrue(screenKeptOn());
    }

    @Test
    public void withNoFlashTheScreenTorchOpensInstead() {
        shadowOf(TestDevice.cameraManager()).removeCamera("0");
        // Camera 0 is replaced by a back camera without a flash.
        TestDevice.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, false);
        open();
        // Opening then starts the screen torch at once, and the power button does so again.
        assertEquals(ScreenTorchActivity.class.getName(), nextStarted().getComponent().getClassName());
        pressPower();
        Intent intent = nextStarted();
        assertEquals(ScreenTorchActivity.class.getName(), intent.getComponent().getClassName());

        for (int offButton : new int[]{R.id.screen_off_btn, R.id.screen_off_btn_full}) {
            // A fresh screen is built for each button, because the first click finishes its
            // screen; each opens at full brightness.
            Activity screen = Robolectric.buildActivity(ScreenTorchActivity.class, intent).setup().get();
            assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
            screen.findViewById(offButton).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void bottomButtonsOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        activity.findViewById(R.id.screenButton).performClick();
        assertEquals(ScreenTorchActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving for the screen torch switches the LED torch off.
        assertFalse(TestDevice.torchOn());

        activity.findViewById(R.id.infoButton).performClick();
        Intent info = nextStarted();
        Activity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        String text = ((TextView) infoScreen.findViewById(R.id.infoText)).getText().toString();
        // The info text holds the app label and the version taken from the package.
        assertTrue(text, text.contains("MyTorch") && text.contains("1.0"));

        pressPower();
        assertTrue(TestDevice.torchOn());
        activity.findViewById(R.id.moreOptions).performClick();
        Intent options = nextStarted();
        assertEquals(MoreOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertTrue(options.getBooleanExtra("hasFlash", false));
        assertFalse(TestDevice.torchOn());
        // The torch, switched off when options opened, comes back on when the screen resumes.
        controller.pause().stop().restart().resume();
        assertTrue(TestDevice.torchOn());
    }

    @Test
    public void batteryBroadcastsShowTheLevelAndTheGauge() {
        open();
        BatteryView gauge = activity.findViewById(R.id.batteryviewnew);
        TextView level = activity.findViewById(R.id.batteryLevel);
        TestDevice.sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("45%", level.getText().toString());
        // The gauge's private level and charging fields follow each broadcast.
        assertEquals(45, ReflectionHelpers.<Integer>getField(gauge, "level").intValue());
        assertTrue(ReflectionHelpers.<Boolean>getField(gauge, "charging"));
        TestDevice.sendBattery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("10%", level.getText().toString());
        assertEquals(10, ReflectionHelpers.<Integer>getField(gauge, "level").intValue());
        assertFalse(ReflectionHelpers.<Boolean>getField(gauge, "charging"));
    }

    private int offClickCount() {
        return ReflectionHelpers.getField(activity, "offClickCount");
    }

    /**
     * After open the torch is on, so the first press switches it off, which counts one switch-off,
     * and the second lights it again for the next call.
     */
    private void switchOff() {
        pressPower();
        pressPower();
    }

    @Test
    public void interstitialShowsAtTheThirdSwitchOffOnPickedOpens() {
        // A stored count of 2 makes this open the third, an open that shouldShowAd picks; the
        // third switch-off then resets the count, which countOffClick does only once an
        // interstitial shows.
        MainActivity.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt(MainActivity.OPEN_COUNT_KEY, 2).commit();
        open();
        assertEquals(3, activity.openCount);
        switchOff();
        switchOff();
        assertEquals(2, offClickCount());
        switchOff();
        assertEquals(0, offClickCount());

        open();
        // The fourth open is not picked, so three switch-offs leave the count at 3.
        assertEquals(4, activity.openCount);
        switchOff();
        switchOff();
        switchOff();
        assertEquals(3, offClickCount());
    }

    @Test
    public void shouldShowAdPicksOpensThreeFiveSeven() {
        open();
        StringBuilder picked = new StringBuilder();
        for (int count = 1; count <= 8; count++) {
            activity.openCount = count;
            // openCount is set directly for each value, and the private shouldShowAd is called by
            // reflection.
            if (ReflectionHelpers.<Boolean>callInstanceMethod(activity, "shouldShowAd")) {
                picked.append(count).append(' ');
            }
        }
        // Every second open from the third is picked, within 1 to 8.
        assertEquals("3 5 7 ", picked.toString());
    }

    @Test
    public void countOffClickRetriesUntilAnInterstitialShows() {
        open();
        activity.openCount = 3;
        for (int i = 0; i < 4; i++) {
            ReflectionHelpers.callInstanceMethod(activity, "countOffClick");
        }
        // With no interstitial loaded, the count keeps rising instead of resetting, here to 4.
        assertEquals(4, offClickCount());
        activity.adLoadTask.loadInterstitial();
        ReflectionHelpers.callInstanceMethod(activity, "countOffClick");
        // Once loadInterstitial has supplied an ad, the next call shows it and resets the count.
        assertEquals(0, offClickCount());
    }

    @Test
    public void batteryReceiverGivesThePercentageAndCountsFullAsCharging() {
        open();
        BatteryView gauge = activity.findViewById(R.id.batteryviewnew);
        MainActivity.BatteryReceiver receiver = activity.new BatteryReceiver(activity);
        receiver.onReceive(activity, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 90).putExtra("scale", 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // A level of 90 on a scale of 200 gives 90 / 200 * 100 = 45 percent, and FULL counts as
        // charging.
        assertEquals(45f, receiver.batteryLevel, 0f);
        assertTrue(ReflectionHelpers.<Boolean>getField(gauge, "charging"));
    }
}
