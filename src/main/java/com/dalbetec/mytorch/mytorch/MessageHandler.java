/*
 * Alternates the strobe like a ping-pong: each state message schedules the opposite timer task,
 * and that task's run leads to the next message. Binding to the main looper makes handleMessage
 * run on the main thread, whatever thread builds the handler.
 */
package com.dalbetec.mytorch.mytorch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives, on the main thread, the on or off state that the strobe screen's timer tasks hand
 * over, and schedules the opposite task: off after onTime, on after offTime. It stops once onPause
 * has cancelled and nulled the timers.
 */
class MessageHandler extends Handler {
    private final StrobeActivity activity;

    MessageHandler(StrobeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a Boolean, where true means the light has just come on; a null obj would
        // throw on unboxing.
        if ((Boolean) msg.obj) {
            if (activity.offTimer != null) {
                activity.offTimer.schedule(new OffTimerTask(activity), activity.onTime);
            }
        } else if (activity.onTimer != null) {
            activity.onTimer.schedule(new OnTimerTask(activity), activity.offTime);
        }
    }
}
