/*
 * Checks which screen each options button starts, with the hasFlash extra on or off; open and tap
 * are public static so that other tests reach this screen the same way.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalbetec.mytorch.mytorch.strobe.StrobeActivity23;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest {
    public static Activity open(boolean hasFlash) {
        Intent intent = new Intent().putExtra("hasFlash", hasFlash);
        return Robolectric.buildActivity(MoreOptionsActivity.class, intent).setup().get();
    }

    /** Taps the button as a user does, and returns the screen that it starts, if any. */
    public static String tap(Activity options, int button) {
        options.findViewById(button).performClick();
        Intent started = shadowOf(options).getNextStartedActivity();
        // Null when the click started nothing, as when a dialog appears instead.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenAndLedOpenTheirLights() {
        Activity options = open(true);
        assertEquals(ScreenTorchActivity.class.getName(), tap(options, R.id.optionsScreenBtn));
        // With a flash, the LED button returns to the main screen; without one, it goes to the
        // screen torch.
        assertEquals(MainActivity.class.getName(), tap(options, R.id.optionsLEDBtn));
        assertEquals(StrobeActivity23.class.getName(), tap(options, R.id.optionsStrobeLightbtn));
        assertEquals(MorseActivity.class.getName(), tap(options, R.id.optionsMorseBtn));
        assertEquals(ScreenTorchActivity.class.getName(), tap(open(false), R.id.optionsLEDBtn));
    }

    @Test
    public void withNoFlashStrobeAndMorseShowTheNoLedDialog() {
        Activity options = open(false);
        for (int button : new int[]{R.id.optionsStrobeLightbtn, R.id.optionsMorseBtn}) {
            assertNull(tap(options, button));
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("No LED", dialog.getTitle().toString());
            // Clears the recorded dialog so that the next button's check can't pass on this one.
            ShadowAlertDialog.reset();
        }
    }
}
