/*
 * INVISIBLE hides the light but keeps its place in the layout, unlike GONE, so the views around it
 * don't shift.
 */
package com.dalbetec.mytorch.policelight;

import android.view.View;

/**
 * Hides the police screen's light once a pattern has stopped; run on the main thread.
 */
class ScreenResetTask implements Runnable {
    private final PoliceLightActivity activity;

    ScreenResetTask(PoliceLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.screenButton.setVisibility(View.INVISIBLE);
    }
}
