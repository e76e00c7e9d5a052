/*
 * Calls turnOff on the Timer's thread; a Timer won't schedule the same task twice, so each off
 * phase needs a new instance.
 */
package com.dalbetec.mytorch.mytorch;

import java.util.TimerTask;

/**
 * Puts the strobe screen's torch out when its Timer fires.
 */
class OffTimerTask extends TimerTask {
    private final StrobeActivity activity;

    OffTimerTask(StrobeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.turnOff();
    }
}
