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
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PoliceLightActivityTest {
    /**
     * Runs the main thread's work for up to maxMillis, or until the light is hidden when
     * untilHidden, and returns the colours that the light showed meanwhile.
     */
    public static Set<Integer> watch(View light, long maxMillis, boolean untilHidden) throws InterruptedException {
        Set<Integer> colors = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + maxMillis;
        do {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            colors.add(((ColorDrawable) light.getBackground()).getColor());
        } while (!(untilHidden && light.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end);
        return colors;
    }

    @Test
    public void patternsRunUntilTappedOrBack() throws Exception {
        assertEquals(PoliceLightActivity.class.getName(),
                MoreOptionsActivityTest.tap(MoreOptionsActivityTest.open(true), R.id.optionsPoliceBtn));
        runUntilTappedOrBack(Robolectric.buildActivity(PoliceLightActivity.class).setup().get());
    }

    /**
     * A police screen shows its first pattern's colours in turn; a tap on the light stops it after
     * the pass and hides it, and Back does the same to the red pattern picked next.
     */
    public static void runUntilTappedOrBack(Activity police) throws InterruptedException {
        View light = police.findViewById(R.id.police_screenBtn);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, light.getVisibility());
        assertTrue(watch(light, 1100, false).containsAll(Set.of(Color.RED, Color.BLUE, Color.BLACK)));

        light.performClick();
        watch(light, 5000, true);
        assertEquals(View.INVISIBLE, light.getVisibility());

        ((Spinner) police.findViewById(R.id.police_spinner)).setSelection(3);
        Set<Integer> shown = watch(light, 300, false);
        assertEquals(View.VISIBLE, light.getVisibility());
        assertTrue(police.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shown.addAll(watch(light, 5000, true));
        assertEquals(View.INVISIBLE, light.getVisibility());
        assertTrue(shown.toString(), shown.contains(Color.RED) && !shown.contains(Color.BLUE));
    }
}
