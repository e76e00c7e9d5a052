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
    public void showsTheTextLinkAndTheBannerButtonOpensSecActivity() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, TestDevice.declared(FirstActivity.class))
                .setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.textlink).getVisibility());
        assertEquals("Ad", ((TextView) first.findViewById(R.id.textad)).getText().toString());

        first.findViewById(R.id.btn_banner).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SecActivity.class.getName(), next.getComponent().getClassName());
        TestDevice.declared(SecActivity.class);
        Robolectric.buildActivity(SecActivity.class, next).setup();
    }
}
