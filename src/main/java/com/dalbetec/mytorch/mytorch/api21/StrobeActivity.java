/*
 * Runs a full-screen strobe that flashes the torch, with two seek bars setting how long it stays
 * on and how long it stays off. updateTimes turns each bar's progress into the on and off
 * durations of StrobeTimer, first at creation and again through the listener shared by both bars.
 * The torch controller is obtained in onStart, prepared on every start and released on every stop.
 * The timer is paused on pause and started again on resume. startStrobe turns the torch on only
 * after onCreate has finished, and ads load after a delay when they are enabled.
 */
package com.dalbetec.mytorch.mytorch.api21;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.R;

import java.util.Timer;

import helpers.AdConfig;
import helpers.AdLoadTask;
import torch.TorchController;

/**
 * 频闪模式Activity
 */
public class StrobeActivity extends Activity {

    /**
     * Together with timeRange, maps seek progress linearly to a duration: progress 0 gives
     * baseTime and progress 100 gives baseTime plus timeRange, which is 2750.
     */
    int baseTime = 250;
    int timeRange = 2500;
    StrobeTimer strobeTimer;
    TorchController torchController;
    SeekBar onSeekBar, offSeekBar;
    /**
     * False until onCreate completes; startStrobe ignores calls until then.
     */
    boolean created;

    /**
     * 更新时间
     */
    private void updateTimes() {
        int p = offSeekBar.getProgress();
        // Integer arithmetic that multiplies before dividing, so each progress step counts:
        // progress 50 gives 50 * 2500 / 100 + 250 = 1500.
        strobeTimer.offTime = p * timeRange / 100 + baseTime;
        p = onSeekBar.getProgress();
        strobeTimer.onTime = p * timeRange / 100 + baseTime;
        Log.i("MYTORCHTAG", "OnTime: " + strobeTimer.onTime);
        Log.i("MYTORCHTAG", "offtime: " + strobeTimer.offTime);
    }

    /**
     * 停止闪频
     */
    final void stopStrobe() {
        torchController.turnOff(this);
    }

    /**
     * 启动闪频
     */
    final void startStrobe() {

        if (created) {
            torchController.turnOn(this);
        }
    }

    /**
     * seek进度被改变
     */
    final void onSeekChanged() {
        updateTimes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_strobe);

        SeekListener listener = new SeekListener(this);
        onSeekBar = (SeekBar) findViewById(R.id.onSeekBar);
        onSeekBar.setOnSeekBarChangeListener(listener);
        offSeekBar = (SeekBar) findViewById(R.id.offSeekBar);
        offSeekBar.setOnSeekBarChangeListener(listener);

        strobeTimer = new StrobeTimer(this, this);

        // Sets the durations from the bars' initial progress before the timer first starts.
        updateTimes();

        strobeTimer.start();

        MainActivity.showToast(getBaseContext(), "频闪模式");
        if (MainActivity.isAdsEnabled()) {
            Timer adTimer = new Timer();
            AdView adView = (AdView) findViewById(R.id.adView);
            adTimer.schedule(new AdLoadTask(adView, this), AdConfig.loadDelay);
        }
        // Set last, so a start request made while the activity is still being built does not light
        // the torch.
        created = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        torchController.release();

        Log.i("MYTORCHTAG", "onDestroy");

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the cycle and forces the torch off, so it stays dark while the activity is not in
        // the foreground; onResume starts the timer again.
        strobeTimer.pause();
        torchController.turnOff(this);
        Log.i("MYTORCHTAG", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the strobe again after onPause paused it.
        strobeTimer.start();
        Log.i("MYTORCHTAG", "onResume ");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Obtained once and kept across stop/start cycles; onStop releases its camera and onStart
        // prepares it again.
        if (torchController == null) {
            torchController = MainActivity.createFlashControlFor(this);
        }
        torchController.prepare(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        torchController.release();
        Log.i("MYTORCHTAG", "onStop");
    }
}
