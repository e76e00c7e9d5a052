/*
 * Drives the colour light screen under Robolectric. The screen is reached from the options screen,
 * and then gallery taps, swipes and presses on the light are checked against the screen colour,
 * the window brightness and the controls' visibility. The helpers share the light field, which
 * open sets, so every helper must run after open.
 */
package com.dalbetec.mytorch.mytorch;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColorLightActivityTest {
    ColorLightActivity light;

    /**
     * Robolectric only records the start that the options button makes, so the screen is then
     * built directly; idling the main looper runs anything the screen posted while being set up.
     */
    private ActivityController<ColorLightActivity> open() {
        assertEquals(ColorLightActivity.class.getName(),
                MoreOptionsActivityTest.tap(MoreOptionsActivityTest.open(true), R.id.optionsColorScreenBtn));
        ActivityController<ColorLightActivity> controller = Robolectric.buildActivity(ColorLightActivity.class).setup();
        light = controller.get();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private int screenColor() {
        return ((ColorDrawable) light.findViewById(R.id.imageView1).getBackground()).getColor();
    }

    /**
     * The index wraps over the colour list, e.g. with 39 colours, index 40 gives the second one.
     */
    private int color(int index) {
        return light.getResources().getColor(ColorLightActivity.colorResIds[index % ColorLightActivity.colorResIds.length]);
    }

    /**
     * Every swipe starts at (200, 200), so (300, 200) is a 100 px drag to the right and (200, 260)
     * a 60 px drag down.
     */
    private void swipe(float toX, float toY) {
        View screen = light.findViewById(R.id.imageView1);
        TestDevice.touch(screen, MotionEvent.ACTION_DOWN, 200, 200);
        TestDevice.touch(screen, MotionEvent.ACTION_MOVE, toX, toY);
        TestDevice.touch(screen, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void galleryShowsThe39Colours() {
        open();
        SpinnerAdapter adapter = light.colorGallery.getAdapter();
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 39; i++) {
            ImageView item = (ImageView) adapter.getView(i, null, light.colorGallery);
            colors.add(((ColorDrawable) item.getBackground()).getColor());
        }
        // All 39 positions give distinct colours, and position 39 repeats the first, so the
        // gallery cycles.
        assertEquals(39, colors.size());
        assertEquals(color(0), ((ColorDrawable) adapter.getView(39, null, light.colorGallery).getBackground()).getColor());
    }

    @Test
    public void tapsAndSwipesSetColourBrightnessAndControls() {
        ActivityController<ColorLightActivity> controller = open();
        Gallery gallery = light.colorGallery;
        gallery.performItemClick(null, 5, 5);
        assertEquals(color(5), screenColor());

        int position = gallery.getSelectedItemPosition();
        swipe(300, 200);
        // A swipe to the right moves one colour on from the selected position.
        assertEquals(color(position + 1), screenColor());

        float brightness = light.getWindow().getAttributes().screenBrightness;
        swipe(200, 260);
        // A 60 px downward swipe lowers the window brightness by 0.05.
        assertEquals(brightness - 0.05f, light.getWindow().getAttributes().screenBrightness, 0.001f);

        View screen = light.findViewById(R.id.imageView1);
        TestDevice.press(screen);
        // Each press toggles the controls: the first hides the gallery, and the second shows it
        // and the brightness view again.
        assertEquals(View.GONE, gallery.getVisibility());
        TestDevice.press(screen);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.VISIBLE, light.findViewById(R.id.brightview).getVisibility());
        // The clock moves on first: the gallery's scroll animation re-posts itself until its
        // time has passed, and Robolectric's clock would not move while it does.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(View.GONE, light.findViewById(R.id.brightview).getVisibility());

        int chosen = screenColor();
        // The colour survives the screen being destroyed, so it is stored outside the activity
        // instance.
        controller.pause().stop().destroy();
        open();
        assertEquals(chosen, screenColor());
    }
}
