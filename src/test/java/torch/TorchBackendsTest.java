/*
 * Checks which TorchController MainActivity.createFlashControlFor builds and that it really lights
 * the flash under Robolectric's shadows. Below API 23 it picks the legacy CameraFlashlight. An LGE
 * device at API 22 gets Camera2Flashlight. At the runner's own level, with cameras registered
 * through TestDevice, it gets TorchModeFlashlight. Each test overwrites the static
 * Build.VERSION.SDK_INT by reflection, and restoreSdk puts the value back after every test. The
 * legacy tests watch the Camera.Parameters object that the app's Camera.open() also receives.
 */
package torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;

import android.view.WindowManager;

import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.R;
import com.dalbetec.mytorch.mytorch.TestDevice;
import com.dalbetec.mytorch.mytorch.WidgetTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchBackendsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance for each test, so this holds the runner's level before the
     * test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // SDK_INT is static, so this puts back the value read at construction. Without it, a level
        // set by one test could carry over into the next.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private TorchController controllerAt(int sdkInt) {
        // Must come before createFlashControlFor, because the backend is chosen from SDK_INT when
        // it is created.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        return MainActivity.createFlashControlFor(app);
    }

    /** The legacy camera's parameters, which the app's Camera.open() shares with this one. */
    private Camera.Parameters legacyParameters(String... flashModes) {
        Camera.Parameters parameters = Camera.open().getParameters();
        shadowOf(parameters).setSupportedFlashModes(flashModes);
        // With no modes the flash mode stays unset. Otherwise it starts at off, so a turn-on shows
        // up as a change to torch.
        if (flashModes.length > 0) {
            parameters.setFlashMode("off");
        }
        return parameters;
    }

    @Test
    public void belowApi23TheLegacyCameraLightsTheFlash() {
        Camera.Parameters parameters = legacyParameters("off", "torch");
        TorchController torch = controllerAt(22);
        assertTrue(torch instanceof CameraFlashlight);
        torch.prepare(app);
        assertTrue(torch.hasFlash());
        torch.turnOn(app);
        assertEquals("torch", parameters.getFlashMode());
        assertTrue(torch.isOn());
        torch.turnOff(app);
        assertEquals("off", parameters.getFlashMode());
        assertFalse(torch.isOn());
    }

    @Test
    public void belowApi23TheMainScreenStaysOnWhileTheTorchIsLit() {
        Camera.Parameters parameters = legacyParameters("off", "torch");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // setup runs create, start and resume. As asserted next, the flash is already lit then and
        // the window carries FLAG_KEEP_SCREEN_ON.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("torch", parameters.getFlashMode());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // One press turns the flash off and clears the keep-screen-on flag with it.
        TestDevice.press(main.findViewById(R.id.powerButton));
        assertEquals("off", parameters.getFlashMode());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void belowApi23TheMainScreenRecreatedWithTheLightOffWhileTheWidgetServiceRunsCanLight() {
        Camera.Parameters parameters = legacyParameters("off", "torch");
        WidgetTest.serviceRunning();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // Passing this Bundle as saved state makes setup recreate an activity whose light was off.
        // The flash therefore stays off after resume, and only the press lights it.
        Bundle lightWasOff = new Bundle();
        lightWasOff.putBoolean("lightOnOnResume", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(lightWasOff).get();
        assertEquals("off", parameters.getFlashMode());
        TestDevice.press(main.findViewById(R.id.powerButton));
        assertEquals("torch", parameters.getFlashMode());
    }

    @Test
    public void legacyCameraHasNoFlashWithNoFlashModesOrOnlyOff() {
        // Mode lists tried in turn: none and only off both count as no flash, while off plus on
        // counts as a flash.
        legacyParameters();
        assertFalse(new CameraFlashlight().hasFlash());
        legacyParameters("off");
        assertFalse(new CameraFlashlight().hasFlash());
        legacyParameters("off", "on");
        assertTrue(new CameraFlashlight().hasFlash());
    }

    @Test
    public void lgeAtApi22UsesCamera2() throws Exception {
        CameraCharacteristics characteristics =
                TestDevice.addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        // Gives the back camera a stream configuration map with a single 640x480 output in
        // ImageFormat.PRIVATE.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                new StreamConfigurationMap(
                        new StreamConfiguration[]{new StreamConfiguration(ImageFormat.PRIVATE, 640, 480, false)},
                        new StreamConfigurationDuration[0], new StreamConfigurationDuration[0],
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        // Reports every permission as granted, so the camera opens without a runtime grant on the
        // app.
        Context device = new ContextWrapper(app) {
            @Override
            public int checkPermission(String permission, int pid, int uid) {
                return PackageManager.PERMISSION_GRANTED;
            }
        };
        // The manufacturer LGE together with API 22 selects Camera2Flashlight, where API 22 alone
        // gives the legacy backend.
        ShadowBuild.setManufacturer("LGE");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        TorchController torch = MainActivity.createFlashControlFor(device);
        assertTrue(torch instanceof Camera2Flashlight);
        assertTrue(torch.hasFlash());
        // Robolectric's camera2 shadows build their requests for the SDK that Build names, so the
        // real one is put back; from API 23 the camera opens as the permission is granted.
        restoreSdk();
        torch.turnOn(device);
        // The camera opens and the preview request is built. Robolectric's createCaptureSession
        // takes no null handler (Android then uses the calling thread's looper), so the capture
        // session, and the torch with it, goes no further under its shadows.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(torch, "requestBuilder") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(ReflectionHelpers.getField(torch, "cameraDevice"));
        assertNotNull(ReflectionHelpers.getField(torch, "requestBuilder"));
        // Turning off after a session that never started still leaves isOn false.
        torch.turnOff(device);
        assertFalse(torch.isOn());
    }

    @Test
    public void torchModePicksTheFirstCameraWithAFlash() {
        // Camera 0 faces front and camera 1 faces back; only camera 1 is registered with the flag
        // set to true. The torch is then expected on id 1.
        TestDevice.addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, false);
        TestDevice.addCamera("1", CameraCharacteristics.LENS_FACING_BACK, true);
        TorchController torch = MainActivity.createFlashControlFor(app);
        assertTrue(torch instanceof TorchModeFlashlight);
        assertTrue(torch.hasFlash());
        torch.turnOn(app);
        assertTrue(shadowOf(TestDevice.cameraManager()).getTorchMode("1"));
        torch.turnOff(app);
        assertFalse(shadowOf(TestDevice.cameraManager()).getTorchMode("1"));
    }
}
