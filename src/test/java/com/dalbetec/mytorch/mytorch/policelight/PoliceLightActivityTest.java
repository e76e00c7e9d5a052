package com.dalbetec.mytorch.mytorch.policelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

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
    PoliceLightActivity police;

    /**
     * Runs the main thread's work for up to maxMillis, or until the light is hidden when
     * untilHidden, and returns the colours that the light showed meanwhile.
     */
    private Set<Integer> watch(long maxMillis, boolean untilHidden) throws InterruptedException {
        Set<Integer> colors = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + maxMillis;
        do {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            colors.add(((ColorDrawable) police.screenButton.getBackground()).getColor());
        } while (!(untilHidden && police.screenButton.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end);
        return colors;
    }

    @Test
    public void patternsRunUntilTappedOrBack() throws Exception {
        assertEquals(PoliceLightActivity.class.getName(),
                MoreOptionsActivityTest.tap(MoreOptionsActivityTest.open(true), R.id.optionsPoliceBtn));
        police = Robolectric.buildActivity(PoliceLightActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, police.screenButton.getVisibility());
        assertTrue(watch(1100, false).containsAll(Set.of(Color.RED, Color.BLUE, Color.BLACK)));

        police.screenButton.performClick();
        watch(5000, true);
        assertEquals(View.INVISIBLE, police.screenButton.getVisibility());

        police.patternSpinner.setSelection(3);
        Set<Integer> shown = watch(300, false);
        assertEquals(View.VISIBLE, police.screenButton.getVisibility());
        assertTrue(police.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shown.addAll(watch(5000, true));
        assertEquals(View.INVISIBLE, police.screenButton.getVisibility());
        assertTrue(shown.toString(), shown.contains(Color.RED) && !shown.contains(Color.BLUE));
    }
}
