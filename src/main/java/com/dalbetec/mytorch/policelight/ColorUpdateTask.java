/*
 * The colour is captured when the task is made, so tasks queued in order paint their colours in
 * that order, each replacing the background set before it.
 */
package com.dalbetec.mytorch.policelight;

/**
 * Paints the police screen's light in one colour; run on the main thread.
 */
class ColorUpdateTask implements Runnable {
    private final PoliceLightActivity activity;
    private final int color;

    ColorUpdateTask(PoliceLightActivity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void run() {
        activity.screenButton.setBackgroundColor(color);
    }
}
