/*
 * Runs on a worker thread, showing each step's colour through the activity and sleeping for that
 * step's duration; the activity's lightTask field marks which task is current.
 */
package com.dalbetec.mytorch.policelight;

import android.content.Context;

import java.util.ArrayList;

import lightpattern.LightPattern;
import lightpattern.LightStep;

/**
 * Shows a pattern's colours on the police screen, each for its time, pass after pass. A stop is
 * seen between passes, so the pass under way is finished; then the screen is restored. The
 * context is the screen's own, which the activity holds already.
 */
class LightTask implements Runnable {
    private final LightPattern pattern;
    private final PoliceLightActivity activity;
    volatile boolean running;
    /**
     * Volatile so that a stop from another thread is seen at the next check of the loop.
     */
    private volatile boolean stopped;

    LightTask(Context context, LightPattern pattern, PoliceLightActivity activity) {
        this.pattern = pattern;
        this.activity = activity;
    }

    void stop(boolean stop) {
        stopped = stop;
    }

    @Override
    public void run() {
        running = true;
        ArrayList<LightStep> steps = pattern.getSteps();
        // An empty pattern makes each pass end at once, so the loop just re-checks the flag until
        // stopped.
        while (!stopped) {
            for (LightStep step : steps) {
                activity.updateLightStep(step.getColor());
                try {
                    Thread.sleep(step.getDuration());
                } catch (InterruptedException e) {
                    // With the interrupt flag restored, every later sleep in this pass throws at
                    // once, so the pass's remaining steps flash by before the loop ends.
                    Thread.currentThread().interrupt();
                    stopped = true;
                }
            }
        }
        // A task that a newer pattern replaced leaves the light shown for that pattern.
        if (activity.lightTask == this) {
            activity.restoreScreen();
        }
        running = false;
    }
}
