/*
 * Shows a full-screen coloured light whose colour comes from a palette of colour resources, picked
 * through a gallery or by swiping on the preview view. Touching the preview shows the gallery and
 * the brightness views, and a handler hides them again two seconds after the last touch.
 * Horizontal swipes step the gallery and the preview colour together. Vertical swipes change a
 * level held by the gesture listener, which sets the window brightness and the split between two
 * indicator views. The selected index is saved to the activity's preferences in onStop and
 * restored in onStart.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorLightActivity
        extends Activity
        implements View.OnTouchListener
{

    /**
     * Posted through handler to hide the gallery and brightness views; it is created in onCreate,
     * so touches and taps depend on onCreate having run.
     */
    Runnable hideControlsTask;
    Handler handler = new Handler();

    ImageView brightTopView;
    ImageView brightBottomView;
    LinearLayout brightView;
    Gallery colorGallery;
    ImageView colorPreview;
    GestureDetector gestureDetector;
    /**
     * Gallery visibility captured at each ACTION_DOWN, before onTouch forces the controls visible;
     * toggleControls reads it to decide whether a tap hides or shows them.
     */
    int controlsVisibility;
    /**
     * Set by selectColor to a value in 0..colorResIds.length-1, and read back from preferences in
     * onStart.
     */
    int selectedColorIndex;

    /**
     * Accumulated scroll in pixels needed for one colour step (75) or one brightness step (30);
     * the accumulators reset after each step.
     */
    static float scrollXThreshold = 75;
    static float scrollYThreshold = 30;

    SharedPreferences preferences;

    /**
     * The level is inverted: window brightness = 1 - brightness, clamped to 0.05..1. Example: 0.2
     * gives 0.8, while 1.0 gives 0, which is raised to 0.05, so a higher level dims the screen.
     */
    private void setScreenBrightness(float brightness) {
        float actualLevel = 1 - brightness;
        if (actualLevel < 0.05f)
            actualLevel = 0.05f;
        if (actualLevel > 1.0f) actualLevel = 1.0f;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = actualLevel;
        getWindow().setAttributes(params);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Layout weights show the level: 0.2 gives the bottom view weight 0.2 and the top view weight
     * 0.8.
     */
    private void applyBrightnessSplit(float percentage) {
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                percentage);

        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1 - percentage);

        brightTopView.setLayoutParams(topParams);
        brightBottomView.setLayoutParams(bottomParams);
    }

    private void selectColor(int index) {
        // The modulo folds gallery positions from later cycles back onto the palette; with the 39
        // colours listed, position 45 selects index 6.
        selectedColorIndex = index % colorResIds.length;
        var color = colorResIds[selectedColorIndex];
        colorPreview.setBackgroundColor(getResources().getColor(color));
    }

    private void scheduleAutoHide() {
        // Removing the pending task first makes repeated touches restart the 2 s countdown instead
        // of queueing several hides.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 2000);
    }

    private void toggleControls() {
        // controlsVisibility holds the state from before the current touch; visible controls are
        // hidden and their pending hide is dropped, while hidden ones are shown and hide again
        // after 2 s.
        if (controlsVisibility != View.GONE) {
            handler.removeCallbacks(hideControlsTask);
            controlsVisibility = View.GONE;
            colorGallery.setVisibility(controlsVisibility);
            brightView.setVisibility(controlsVisibility);
        } else {
            colorGallery.setVisibility(View.VISIBLE);
            brightView.setVisibility(View.VISIBLE);
            scheduleAutoHide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_light);

        keepScreenOn();

        brightTopView = findViewById(R.id.brighttop);
        brightBottomView = findViewById(R.id.brightbottom);
        brightView = findViewById(R.id.brightview);

        colorGallery = findViewById(R.id.gallery1);
        colorPreview = findViewById(R.id.imageView1);

        colorGallery.setSpacing(0);
        colorGallery.setAdapter(new ColorGalleryAdapter(this));
        colorGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectColor(position);
            }
        });
        colorGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the gallery restarts the hide timer; returning false lets the
                // gallery handle the event itself.
                scheduleAutoHide();
                return false;
            }
        });
        colorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the selection in the middle band by jumping one full cycle: with 39
                // colours, position 5 moves to 44 and position 80 moves to 41. The shown colour
                // stays the same because selectColor works modulo the length.
                if (position < colorResIds.length)
                    colorGallery.setSelection(position + colorResIds.length);
                else if(position > colorResIds.length * 2 )
                    colorGallery.setSelection(position - colorResIds.length);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        colorPreview.setOnTouchListener(this);
        ScrollGestureListener listener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(this, listener);

        hideControlsTask= new Runnable() {
            @Override
            public void run() {
                colorGallery.setVisibility(View.GONE);
                brightView.setVisibility(View.GONE);
            }
        };

        // Starts at level 0.2, which gives a window brightness of 0.8 and a 0.2/0.8 split; the
        // listener keeps this level for later vertical scrolls.
        listener.brightnessLevel = 0.2f;
        setScreenBrightness(listener.brightnessLevel);
        applyBrightnessSplit(listener.brightnessLevel);
        // Assigned here so that onStart, which runs after onCreate, can read it.
        preferences = getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stored index is applied only when it fits the palette; otherwise the field keeps the
        // stored value and the preview is left unchanged.
        selectedColorIndex = preferences.getInt(getString(R.string.selectedColorIndexKey), 0);
        if (selectedColorIndex < colorResIds.length){
            colorGallery.setSelection(selectedColorIndex);
            selectColor(selectedColorIndex);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        var editor = preferences.edit();
        editor.putInt(getString(R.string.selectedColorIndexKey), selectedColorIndex);
        // The colour resource id is saved under a second key only when the index is in range.
        if (selectedColorIndex < colorResIds.length)
            editor.putInt(getString(R.string.selectedColorKey), colorResIds[selectedColorIndex]);
        editor.apply();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_UP restarts the hide timer before the detector runs; if the detector then reports
        // a single tap that hides the controls, toggleControls cancels that timer again.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            scheduleAutoHide();
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                controlsVisibility = colorGallery.getVisibility();
            }
            colorGallery.setVisibility(View.VISIBLE);
            brightView.setVisibility(View.VISIBLE);
        }
        gestureDetector.onTouchEvent(motionEvent);
        // Consuming every event keeps the whole gesture on the preview, and the detector needs the
        // whole gesture to recognise scrolls and taps.
        return true;
    }

    /**
     * Palette order used by the preview and by the index stored in preferences; it has 39 entries.
     */
    static Integer[] colorResIds = new Integer[]{
            R.color.color_screen0,
            R.color.color_screen1,
            R.color.color_screen2,
            R.color.color_screen3,
            R.color.color_screen4,
            R.color.color_screen5,
            R.color.color_screen6,
            R.color.color_screen7,
            R.color.color_screen8,
            R.color.color_screen9,
            R.color.color_screen10,
            R.color.color_screen11,
            R.color.color_screen12,
            R.color.color_screen13,
            R.color.color_screen14,
            R.color.color_screen15,
            R.color.color_screen16,
            R.color.color_screen17,
            R.color.color_screen18,
            R.color.color_screen19,
            R.color.color_screen20,
            R.color.color_screen21,
            R.color.color_screen22,
            R.color.color_screen23,
            R.color.color_screen24,
            R.color.color_screen25,
            R.color.color_screen26,
            R.color.color_screen27,
            R.color.color_screen28,
            R.color.color_screen29,
            R.color.color_screen30,
            R.color.color_screen31,
            R.color.color_screen32,
            R.color.color_screen33,
            R.color.color_screen34,
            R.color.color_screen35,
            R.color.color_screen36,
            R.color.color_screen37,
            R.color.color_screen38,
    };

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Running totals of scroll distance since the last step. Only the X total is reset on a
         * new touch, so part of a vertical drag carries over into the next gesture.
         */
        float scrollDistanceX;
        float scrollDistanceY;
        float brightnessLevel = 0;
        boolean touchActive;

        @Override
        public boolean onDown(MotionEvent e) {
            touchActive = true;
            scrollDistanceX = 0;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The larger axis of each event decides whether it changes the colour or the
            // brightness.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                //horizontal scroll detected
                scrollDistanceX += distanceX;
                int currentIndex = colorGallery.getSelectedItemPosition();
                int next = currentIndex;
                int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                // distanceX is the previous position minus the current one, so a total below -75
                // means the finger moved right by more than 75 px; that advances one colour and
                // sends DPAD_RIGHT so the gallery scrolls with it.
                if (scrollDistanceX < -scrollXThreshold) {
                    next = currentIndex + 1;
                    scrollDistanceX = 0;
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                }
                if (scrollDistanceX > scrollXThreshold) {
                    next = currentIndex - 1;
                    // Wraps a step back from position 0 to the last palette index.
                    if (next < 0) next = ColorLightActivity.colorResIds.length - 1;
                    scrollDistanceX = 0;
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                }
                if (next != currentIndex) {
                    // The key event only moves the gallery; selectColor updates the preview and
                    // the index that gets saved.
                    colorGallery.onKeyDown(keyCode, null);
                    selectColor(next);
                }
            } else
            {
                //vertical scroll detected
                scrollDistanceY += distanceY;
                // A finger moving down yields a negative distanceY, and each 30 px raises the
                // level by 0.05, which dims the window. The bound is checked before adding, so the
                // level can end slightly past 0 or 1, and setScreenBrightness clamps it.
                if (scrollDistanceY < -scrollYThreshold) {
                    if (brightnessLevel < 1.0f)
                        brightnessLevel += 0.05f;
                    scrollDistanceY = 0;
                    setScreenBrightness(brightnessLevel);
                } else if (scrollDistanceY > scrollYThreshold) {
                    if (brightnessLevel > 0.0f)
                        brightnessLevel -= 0.05f;
                    scrollDistanceY = 0;
                    setScreenBrightness(brightnessLevel);
                }
                // The split is refreshed on every vertical event, even when no step was taken.
                applyBrightnessSplit(brightnessLevel);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            touchActive = false;
            // Clears the horizontal total so the next swipe starts from zero, then shows or hides
            // the controls.
            scrollDistanceX = 0;
            toggleControls();
            return super.onSingleTapUp(motionEvent);
        }
    }
}
