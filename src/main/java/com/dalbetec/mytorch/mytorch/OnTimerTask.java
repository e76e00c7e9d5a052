/*
 * Calls turnOn on the Timer's thread; a Timer won't schedule the same task twice, so each on phase
 * needs a new instance.
 */
package com.dalbetec.mytorch.mytorch;

import java.util.TimerTask;

/**
 * Lights the strobe screen's torch when its Timer fires.
 */
class OnTimerTask extends TimerTask {
    private final StrobeActivity activity;

    OnTimerTask(StrobeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.turnOn();
    }
}
