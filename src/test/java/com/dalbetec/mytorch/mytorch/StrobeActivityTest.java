/*
 * Checks the strobe screen against the shared TestDevice camera. It sets the two bars, then
 * measures real flashes on the wall clock. It also checks that pausing the screen leaves the torch
 * dark and that resuming starts flashing again.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrobeActivityTest {
    @Test
    public void flashesWithTheBarsTimesUntilPausedAndAgainOnResume() throws Exception {
        TestDevice.addBackCameraWithFlash();
        ActivityController<StrobeActivity> controller =
                Robolectric.buildActivity(StrobeActivity.class, TestDevice.declared(StrobeActivity.class)).setup();
        StrobeActivity strobe = controller.get();
        assertEquals(50, strobe.onTime);
        strobe.onSeekBar.setProgress(10);
        strobe.offSeekBar.setProgress(5);
        // The asserted times fit 50 ms plus 20 ms per bar step: progress 10 gives 50 + 200 = 250,
        // and progress 5 gives 50 + 100 = 150.
        assertEquals(250, strobe.onTime);
        assertEquals(150, strobe.offTime);

        List<Long> flashes = TestDevice.watchFlashes(4000, seen -> seen.size() == 3);
        assertEquals(3, flashes.size());
        // The first flash is skipped because watching may start while the torch is already lit,
        // which makes that one shorter than a real flash; the bounds are loose around 250 ms
        // because the timing is taken from the wall clock.
        for (long flash : flashes.subList(1, 3)) {
            assertTrue(flashes.toString(), flash > 200 && flash < 600);
        }

        controller.pause();
        assertFalse(TestDevice.torchOn());
        // The list is empty whether or not the torch lights, since the watch stops as soon as it
        // does, so the check on the next line is the one that catches a flash after pausing.
        assertTrue(TestDevice.watchFlashes(600, seen -> TestDevice.torchOn()).isEmpty());
        assertFalse(TestDevice.torchOn());

        controller.resume();
        // Two whole flashes within two seconds show that resuming restarted the strobe.
        assertEquals(2, TestDevice.watchFlashes(2000, seen -> seen.size() == 2).size());
        controller.pause().stop().destroy();
    }
}
