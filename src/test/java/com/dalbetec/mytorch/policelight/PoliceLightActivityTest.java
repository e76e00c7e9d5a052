/*
 * Runs the shared police-screen checks against the com.dalbetec.mytorch.policelight screen, then
 * checks its banner and its LightTask directly. Each test opens the screen from its
 * manifest-declared intent and notes the opening time on the wall clock.
 */
package com.dalbetec.mytorch.policelight;

import static com.dalbetec.mytorch.mytorch.policelight.PoliceLightActivityTest.closingEndsTheWorker;
import static com.dalbetec.mytorch.mytorch.policelight.PoliceLightActivityTest.runUntilTappedOrBack;
import static com.dalbetec.mytorch.mytorch.policelight.PoliceLightActivityTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.dalbetec.mytorch.mytorch.R;
import com.dalbetec.mytorch.mytorch.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import lightpattern.LightPattern;

@RunWith(RobolectricTestRunner.class)
public class PoliceLightActivityTest {
    ActivityController<PoliceLightActivity> controller;
    PoliceLightActivity police;
    /**
     * Wall-clock time at which the screen was opened, used to wait for the banner.
     */
    long openedAt;

    @Before
    public void open() {
        openedAt = System.currentTimeMillis();
        controller = Robolectric.buildActivity(PoliceLightActivity.class, TestDevice.declared(PoliceLightActivity.class))
                .setup();
        police = controller.get();
    }

    @Test
    public void patternsRunUntilTappedOrBackAndTheBannerShows() throws Exception {
        runUntilTappedOrBack(police);
        // Keeps the looper running until 5.5 s after opening; if that time has already passed,
        // watch still samples once.
        watch(police.screenButton, openedAt + 5500 - System.currentTimeMillis(), false);
        assertEquals("Ad", ((TextView) police.findViewById(R.id.adView)).getText().toString());
        closingEndsTheWorker(controller);
    }

    @Test
    public void lightTaskStopsAfterThePassUnderWay() throws Exception {
        // Stops the screen's own pattern and waits until the light hides, so only the task built
        // below drives it.
        police.stopLight(null);
        watch(police.screenButton, 5000, true);
        police.screenButton.setVisibility(View.VISIBLE);
        // Red, green and blue for 200 ms each; the screen is passed as both the first and last
        // arguments.
        LightTask task = new LightTask(police,
                new LightPattern("test", new String[]{"#FF0000,200", "#00FF00,200", "#0000FF,200"}), police);
        // Stored on the screen before starting, so the screen refers to this task while it runs.
        police.lightTask = task;
        new Thread(task).start();
        // Within the first 100 ms, only the 200 ms red step can show.
        assertEquals(Set.of(Color.RED), watch(police.screenButton, 100, false));

        // Stopping with true lets the pass finish: green and blue still show, the light hides,
        // blue stays as the last colour and the task reports that it is no longer running.
        task.stop(true);
        assertTrue(watch(police.screenButton, 5000, true).containsAll(Set.of(Color.GREEN, Color.BLUE)));
        assertEquals(Color.BLUE, ((ColorDrawable) police.screenButton.getBackground()).getColor());
        assertFalse(task.running);
    }
}
