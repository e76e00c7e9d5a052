/*
 * Exercises the police-light screen by sampling the light view's background colour between runs of
 * the main looper's work. It checks the colours shown, switching patterns from the spinner, and
 * stopping by a tap or Back. closingEndsTheWorker and runUntilTappedOrBack are public and static
 * so that another police screen's test can reuse them. The screen's pattern runs on a worker
 * executor that must end when the screen is destroyed.
 */
package com.dalbetec.mytorch.mytorch.policelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.dalbetec.mytorch.mytorch.MoreOptionsActivityTest;
import com.dalbetec.mytorch.mytorch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PoliceLightActivityTest {
    /**
     * Runs the main thread's work for up to maxMillis, or until the light is hidden when
     * untilHidden, and returns the colours that the light showed meanwhile.
     */
    public static Set<Integer> watch(View light, long maxMillis, boolean untilHidden) throws InterruptedException {
        // A LinkedHashSet keeps each colour once, in the order it was first seen.
        Set<Integer> colors = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + maxMillis;
        // Do-while samples at least once, even when maxMillis is zero or negative.
        do {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            // The background must be a ColorDrawable, or the cast throws.
            colors.add(((ColorDrawable) light.getBackground()).getColor());
        } while (!(untilHidden && light.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end);
        return colors;
    }

    @Test
    public void patternsRunUntilTappedOrBack() throws Exception {
        // Tapping the police button on the options screen starts PoliceLightActivity, and the
        // helper returns the started class name.
        assertEquals(PoliceLightActivity.class.getName(),
                MoreOptionsActivityTest.tap(MoreOptionsActivityTest.open(true), R.id.optionsPoliceBtn));
        ActivityController<PoliceLightActivity> controller = Robolectric.buildActivity(PoliceLightActivity.class).setup();
        runUntilTappedOrBack(controller.get());
        closingEndsTheWorker(controller);
    }

    /** Closing a police screen while a pattern runs stops it and ends its worker thread. */
    public static void closingEndsTheWorker(ActivityController<? extends Activity> controller) throws InterruptedException {
        ((Spinner) controller.get().findViewById(R.id.police_spinner)).setSelection(0);
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        // The private executor is read by reflection. Having it terminate within three seconds
        // shows that destroying the screen ended its worker.
        ExecutorService executor = ReflectionHelpers.getField(controller.get(), "executor");
        assertTrue(executor.awaitTermination(3, TimeUnit.SECONDS));
    }

    /**
     * A police screen shows its first pattern's colours in turn, and the red pattern picked while
     * it runs after its pass; a tap on the light stops that after the pass and hides it, and Back
     * does the same to the blue pattern picked next.
     */
    public static void runUntilTappedOrBack(Activity police) throws InterruptedException {
        View light = police.findViewById(R.id.police_screenBtn);
        Spinner spinner = police.findViewById(R.id.police_spinner);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, light.getVisibility());
        // The first pattern shows red, blue and black within 1.1 seconds.
        assertTrue(watch(light, 1100, false).containsAll(Set.of(Color.RED, Color.BLUE, Color.BLACK)));

        spinner.setSelection(3);
        // This first watch lets the pass already under way finish, so the next sample sees only
        // the newly picked pattern.
        watch(light, 1300, false);
        Set<Integer> shown = watch(light, 600, false);
        assertEquals(View.VISIBLE, light.getVisibility());
        assertTrue(shown.toString(), shown.contains(Color.RED) && !shown.contains(Color.BLUE));

        light.performClick();
        // The tap ends the pattern after its pass; the wait stops once the light is hidden, or
        // after five seconds.
        watch(light, 5000, true);
        assertEquals(View.INVISIBLE, light.getVisibility());

        spinner.setSelection(4);
        shown = watch(light, 300, false);
        assertEquals(View.VISIBLE, light.getVisibility());
        // onKeyDown returning true means the screen handled Back itself rather than passing it on.
        assertTrue(police.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Colours from before and after Back are joined, so the whole blue pass is checked for the
        // absence of red.
        shown.addAll(watch(light, 5000, true));
        assertEquals(View.INVISIBLE, light.getVisibility());
        assertTrue(shown.toString(), shown.contains(Color.BLUE) && !shown.contains(Color.RED));
    }
}
