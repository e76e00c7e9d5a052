/*
 * Every progress change on either bar goes to onSeekChanged, while the touch start and end
 * callbacks do nothing.
 */
package com.dalbetec.mytorch.mytorch.api21;

import android.widget.SeekBar;

/**
 * Tells the strobe screen when either of its bars moves, so that it re-reads its times.
 */
class SeekListener implements SeekBar.OnSeekBarChangeListener {
    private final StrobeActivity activity;

    SeekListener(StrobeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code count too, because fromUser is ignored.
        activity.onSeekChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
