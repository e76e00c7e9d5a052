/*
 * Opens FirstActivity and checks its text link and the banner text. It then checks that the banner
 * and pop buttons each start a SecActivity that can be set up.
 */
package com.priravan.ads.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalbetec.mytorch.mytorch.R;
import com.dalbetec.mytorch.mytorch.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    @Test
    public void showsTheTextLinkAndEachButtonOpensSecActivity() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, TestDevice.declared(FirstActivity.class))
                .setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.textlink).getVisibility());
        assertEquals("Ad", ((TextView) first.findViewById(R.id.textad)).getText().toString());

        // Only the manifest check matters here; the intent returned is not used.
        TestDevice.declared(SecActivity.class);
        for (int button : new int[] {R.id.btn_banner, R.id.Btn_pop}) {
            first.findViewById(button).performClick();
            // Taking the started intent removes it, so each pass of the loop sees only its own
            // button's start.
            Intent next = shadowOf(first).getNextStartedActivity();
            assertEquals(SecActivity.class.getName(), next.getComponent().getClassName());
            // Setting up the screen from the recorded intent checks that it opens.
            Robolectric.buildActivity(SecActivity.class, next).setup();
        }
    }
}
