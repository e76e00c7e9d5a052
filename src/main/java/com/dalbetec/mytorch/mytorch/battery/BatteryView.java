/*
 * Draws a battery gauge of five stacked segments filled from bottom to top in proportion to a 0 to
 * 100 level and tinted by charging state and level. onSizeChanged lays out the segment rectangles
 * and drawable bounds from the view's height and width. setLevel and onSizeChanged both call
 * updateDisplay, which works out the number of full segments, the partly filled rectangle and the
 * tint. onDraw then paints the glow, the view's own image, the segments and the charge icon, in
 * that order.
 */
package com.dalbetec.mytorch.mytorch.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalbetec.mytorch.mytorch.R;

public class BatteryView extends ImageView {
    /**
     * Index 0 is the bottom segment; each segment stands for 20 level points.
     */
    RectF[] segments = new RectF[5];
    RectF partialRect; //null when the level fills only whole segments
    NinePatchDrawable levelDrawable;
    BitmapDrawable blockDrawable;
    BitmapDrawable glowDrawable;
    BitmapDrawable chargeIcon;
    int fullSegments, remainder;
    Paint paint;

    private static int colorOk = Color.parseColor("#7ac010");
    private static int colorWarning = Color.parseColor("#f4bc13");
    private static int colorCritical = Color.parseColor("#ed4b48");
    private static int colorCharging = Color.parseColor("#75e3f4");

    boolean charging = false;
    int level = 50;

    int horizontalInset;

    public BatteryView(Context context, AttributeSet attr) {
        super(context, attr);
        loadDrawables();
    }

    /**
     * Charging overrides the level; otherwise below 15 is critical, 15 to 49 is a warning and 50
     * or more is ok.
     */
    private int currentColor () {
        if (charging) {
            return colorCharging;
        }
        else if (level < 15) {
            return colorCritical;
        }
        else if (level < 50) {
            return colorWarning;
        }
        else {
            return colorOk;
        }
    }

    private void updateDisplay () {

        // A level above 100 leaves the previous drawing state unchanged.
        if (level > 100){
            return;
        }

        // E.g. level 73 gives 3 full segments and a remainder of 13, so segments[3] is filled to
        // 13/20 of its height, measured up from its bottom; level 100 gives 5 full segments and no
        // remainder.
        fullSegments = level / 20;
        remainder = level % 20;

        if (remainder != 0 && fullSegments != 5) {
            RectF r = segments[fullSegments];
            // Before the first layout the segments are unset, so a zero-size rectangle is used;
            // onSizeChanged calls updateDisplay again once real rectangles exist.
            if (r == null) {
                r = new RectF(0, 0, 0, 0);
            }

            if (partialRect == null) {
                partialRect = new RectF(r.left, r.bottom - (remainder * r.height() / 20f), r.right, r.bottom);
            }
            else {
                partialRect.set(r.left, r.bottom - (remainder * r.height() / 20f), r.right, r.bottom);
            }
        }
        else {
            partialRect = null; //else onDraw() will draw a duplicate partialblock
        }

        int clr = currentColor();
        // MULTIPLY scales the block and glow bitmaps' colors by the tint, so all segments and the
        // glow show the same state color.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY);

        //reapply color filter
        paint.setColorFilter(cf);
        glowDrawable.setColorFilter(cf);

        if (levelDrawable != null) {
            levelDrawable.setBounds(horizontalInset, getHeight() / 6, getWidth() - horizontalInset, getHeight() - getHeight() / 6);
        }
        invalidate();
    }

    protected void loadDrawables () {
        levelDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.levelm);

        glowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.batteryglow2);
        blockDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.batteryblock2);
        chargeIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.chargicon);


        paint = new Paint();
    }

    public void setLevel (int level, boolean charging) {
        // A redraw happens only on a real change, so calling setLevel again with the same values
        // does nothing.
        if (level != this.level || this.charging != charging) {

            this.level = level;
            this.charging = charging;
            updateDisplay();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (glowDrawable != null) {
            // Drawn before super.onDraw so the glow sits beneath the view's own image.
            glowDrawable.draw(canvas);
        }

        //draw the view's own image
        super.onDraw(canvas);

        //draw battery "segments"

        for (int i = 0; i < fullSegments; i++) {
            // Segments are drawn through the tinted paint, scaled into each rectangle.
            canvas.drawBitmap(blockDrawable.getBitmap(), null, segments[i], paint);
        }

        if (partialRect != null) {
            canvas.drawBitmap(blockDrawable.getBitmap(), null, partialRect, paint);
        }


        //draw chargicon on top if battery is charging
        if (charging) {
            // The icon's bounds come from onSizeChanged.
            chargeIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float width = getWidth(), height = getHeight();

        // Every measurement is a percentage of the height, so the width only moves the right
        // edges. E.g. at height 200, the top is 18.942, the height 30.784 and the spacing 35.028.
        float segmentLeft = 27.579f * height / 100f;
        float segmentHeight = 15.392f * height / 100f;
        float segmentTop = 9.471f * height / 100f;
        float segmentSpacing = 17.514f * height / 100f;

        //segments are filled from bottom to top
        for (int i = 0; i < segments.length; i++) {
            RectF r = segments[i];
            if (r == null) {
                // Segment i sits (4 - i) spacings below the top, so at height 200 segment 0 spans
                // 159.054 to 189.838 and segment 4 spans 18.942 to 49.726.
                segments[i] = r = new RectF(
                        segmentLeft,
                        segmentTop + (4 - i)*segmentSpacing,
                        width - segmentLeft,
                        segmentTop + segmentHeight + (4 - i)*segmentSpacing
                );
            }
            else {
                r.set( segmentLeft, segmentTop + (4 - i)*segmentSpacing,
                        width - segmentLeft, segmentTop + segmentHeight + (4 - i)*segmentSpacing);
            }
        }

        //make 3rd segment 1 pixel taller
        segments[2].bottom += 1;

        int iconInset = (int) (33f*height/100f);
        chargeIcon.setBounds(iconInset, (int) (21f*height/100f), (int)(width - iconInset), (int) (80f*height/100f));

        horizontalInset = getWidth() / 4;

        if (glowDrawable != null) {
            glowDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        updateDisplay(); //level color drawable's coords can change now
    }
}
