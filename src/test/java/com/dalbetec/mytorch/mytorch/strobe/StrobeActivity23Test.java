/*
 * Tests the API 23 strobe screen opened from the options screen's strobe button. It checks the
 * defaults, how bar positions map to times, real flash lengths and that bar positions survive
 * reopening. Every test must call open, because close in @After destroys the controller that open
 * sets.
 */
package com.dalbetec.mytorch.mytorch.strobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbetec.mytorch.mytorch.MoreOptionsActivityTest;
import com.dalbetec.mytorch.mytorch.R;
import com.dalbetec.mytorch.mytorch.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrobeActivity23Test {
    ActivityController<StrobeActivity23> controller;

    @Before
    public void setUp() {
        TestDevice.addBackCameraWithFlash();
    }

    /** Leaves no strobe running for the tests after this one. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private StrobeActivity23 open() {
        // Tapping the strobe button must start StrobeActivity23; only then is the screen built
        // directly.
        String screen = MoreOptionsActivityTest.tap(MoreOptionsActivityTest.open(true), R.id.optionsStrobeLightbtn);
        assertEquals(StrobeActivity23.class.getName(), screen);
        controller = Robolectric.buildActivity(StrobeActivity23.class).setup();
        return controller.get();
    }

    @Test
    public void strobesWithTheBarsTimesAndKeepsThem() throws Exception {
        StrobeActivity23 strobe = open();
        // Both defaults of 1300 ms match progress 50 under the mapping checked below.
        assertEquals(1300, strobe.onTime);
        assertEquals(1300, strobe.offTime);
        TestDevice.watchFlashes(1000, seen -> TestDevice.torchOn());
        assertTrue(TestDevice.torchOn());

        strobe.onSeekBar.setProgress(2);
        strobe.offSeekBar.setProgress(4);
        assertEquals(100, strobe.onTime);
        // The asserted times fit 50 ms plus 25 ms per step: progress 2 gives 100, progress 4 gives
        // 150, 0 gives 50, 100 gives 2550 and 33 gives 50 + 825 = 875.
        assertEquals(150, strobe.offTime);
        // The first measured flash may have begun before watching, so only the next three are
        // checked, with bounds loose around 100 ms because timing is taken from the wall clock.
        List<Long> flashes = TestDevice.watchFlashes(3000, seen -> seen.size() == 4);
        assertEquals(4, flashes.size());
        for (long flash : flashes.subList(1, 4)) {
            assertTrue(flashes.toString(), flash > 60 && flash < 300);
        }

        // A fresh screen must show the same bar positions, so the settings outlast the first
        // instance.
        controller.pause().stop().destroy();
        StrobeActivity23 again = open();
        assertEquals(2, again.onSeekBar.getProgress());
        assertEquals(4, again.offSeekBar.getProgress());
    }

    @Test
    public void barsGiveTimesFrom50To2550() {
        StrobeActivity23 strobe = open();
        strobe.onSeekBar.setProgress(0);
        strobe.offSeekBar.setProgress(100);
        assertEquals(50, strobe.onTime);
        assertEquals(2550, strobe.offTime);
        strobe.onSeekBar.setProgress(33);
        assertEquals(875, strobe.onTime);
    }
}
