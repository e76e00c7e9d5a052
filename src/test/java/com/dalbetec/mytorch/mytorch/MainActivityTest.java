package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        TestDevice.addBackCameraWithFlash();
    }

    @Test
    public void powerButtonTogglesTheFlash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestDevice.torchOn());
        View power = activity.findViewById(R.id.powerButton);
        TestDevice.press(power);
        assertFalse(TestDevice.torchOn());
        TestDevice.press(power);
        assertTrue(TestDevice.torchOn());
    }
}
