/*
 * Two runnables post each other on one main-thread Handler, so exactly one is pending while the
 * strobe runs and the cycle needs no thread of its own.
 */
package com.dalbetec.mytorch.mytorch.api21;

import android.content.Context;
import android.os.Handler;

/**
 * Drives the strobe on the main thread: the torch is lit for onTime ms, then out for offTime ms,
 * over and over until pause. Times are read at each change, so a moved bar counts from the next.
 */
class StrobeTimer {
    int onTime;
    int offTime;
    private final Handler handler;
    private final StrobeActivity activity;

    private final Runnable lightOn = new Runnable() {
        @Override
        public void run() {
            activity.startStrobe();
            handler.postDelayed(lightOff, onTime);
        }
    };

    private final Runnable lightOff = new Runnable() {
        @Override
        public void run() {
            activity.stopStrobe();
            handler.postDelayed(lightOn, offTime);
        }
    };

    StrobeTimer(Context context, StrobeActivity activity) {
        // The context's main looper ties every post to the main thread, where the screen's own
        // code also runs.
        this.handler = new Handler(context.getMainLooper());
        this.activity = activity;
    }

    /**
     * The first flash is posted, so it comes once the screen has finished being created. A cycle
     * already under way is dropped, so starting twice still gives one.
     */
    void start() {
        pause();
        handler.post(lightOn);
    }

    /**
     * Both are removed because which one is pending depends on the phase; the torch is left in
     * whatever state it had.
     */
    void pause() {
        handler.removeCallbacks(lightOn);
        handler.removeCallbacks(lightOff);
    }
}
