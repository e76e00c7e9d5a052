/*
 * Tests the api21 strobe screen and its StrobeTimer on Robolectric's paused main-looper clock.
 * Advancing that clock by exact amounts makes the on/off boundaries checkable to the millisecond.
 * Each test opens the screen through its manifest-declared intent with camera "0" registered.
 */
package com.dalbetec.mytorch.mytorch.api21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbetec.mytorch.mytorch.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StrobeActivityTest {
    ActivityController<StrobeActivity> controller;
    StrobeActivity strobe;

    @Before
    public void open() {
        TestDevice.addBackCameraWithFlash();
        controller = Robolectric.buildActivity(StrobeActivity.class, TestDevice.declared(StrobeActivity.class)).setup();
        strobe = controller.get();
    }

    /** Lets ms pass on the main thread's clock; returns whether the torch is then lit. */
    private boolean after(long ms) {
        // Moves the looper clock forward by ms and runs every task that falls due, so times
        // accumulate across calls.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return TestDevice.torchOn();
    }

    @Test
    public void flashesWithTheBarsTimesUntilPausedAndAgainOnResume() {
        assertTrue(TestDevice.torchOn());
        assertEquals(250, strobe.strobeTimer.onTime);
        strobe.onSeekBar.setProgress(100);
        strobe.offSeekBar.setProgress(10);
        // The asserted times fit 250 ms plus 25 ms per step: progress 100 gives 2750, progress 10
        // gives 500, and the starting 250 matches progress 0.
        assertEquals(2750, strobe.strobeTimer.onTime);
        assertEquals(500, strobe.strobeTimer.offTime);

        // The flash under way keeps its 250 ms; the next ones take the new times.
        assertFalse(after(300));
        assertTrue(after(500));
        assertTrue(after(2600));
        assertFalse(after(200));

        controller.pause();
        // While paused, no flash starts even over five seconds.
        assertFalse(after(5000));
        controller.resume();
        // Resuming lights the torch at once, without the clock moving.
        assertTrue(after(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void strobeTimerAlternatesUntilPaused() {
        strobe.strobeTimer.pause();
        // The screen's own timer and strobe are halted first, so only the timer built below drives
        // the torch.
        strobe.stopStrobe();
        StrobeTimer timer = new StrobeTimer(strobe, strobe);
        timer.onTime = 100;
        timer.offTime = 300;
        timer.start();
        // With 100 ms on and 300 ms off: lit from 0 to 99, dark at 100 through 399, lit at 400,
        // dark at 500, lit again at 800.
        assertTrue(after(0));
        assertTrue(after(99));
        assertFalse(after(1));
        assertFalse(after(299));
        assertTrue(after(1));
        assertFalse(after(100));
        assertTrue(after(300));
        timer.pause();
        // Pausing leaves the torch in whatever state it had, here lit, and nothing changes it
        // afterwards.
        assertTrue(after(1000));
        controller.pause().stop().destroy();
    }
}
