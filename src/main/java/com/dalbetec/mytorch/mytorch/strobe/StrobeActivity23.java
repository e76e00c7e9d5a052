/*
 * Strobes the camera flash with on and off durations set by two seek bars. Two fixed-rate tasks on
 * one scheduler switch the torch on and off, offset so each cycle is lit for onTime and dark for
 * offTime. onStart restores the bar positions and schedules the tasks, a bar change reschedules
 * them, and onStop saves the positions, cancels the tasks and releases the torch.
 */
package com.dalbetec.mytorch.mytorch.strobe;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.ads.AdView;
import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.R;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import torch.TorchController;

import helpers.AdConfig;
import helpers.AdLoadTask;
import helpers.NavBarHelper;

public class StrobeActivity23 extends Activity {

  /**
   * Each duration is baseDelay plus a share of rangeMs proportional to bar progress.
   */
  int baseDelay = 50;
  int rangeMs = 2500;

  long offTime;
  long onTime;

  private ScheduledFuture offTask;
  private ScheduledFuture onTask;

  /**
   * Two threads, one per strobe task; shutdownNow in onDestroy ends it.
   */
  private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

  boolean strobing;

  SeekBar onSeekBar;
  SeekBar offSeekBar;

  SharedPreferences prefs;

  TorchController torchController;

  public void scheduleStrobe() {
    try {
      Runnable offTask = new Runnable() {
        @Override
        public void run() {
          log("MYTORCHTAG", "Strobe off");
          turnOff();
        }
      };

      Runnable onTask = new Runnable() {
        @Override
        public void run() {
          log("MYTORCHTAG", "Strobe On");
          turnOn();
        }
      };

      // Both tasks share the period onTime + offTime and off starts onTime later: with onTime 1300
      // and offTime 300, on runs at 200, off at 1500 and on again at 1800.
      this.onTask = executor.scheduleAtFixedRate(
              onTask, 200, onTime + offTime, TimeUnit.MILLISECONDS);

      this.offTask = executor.scheduleAtFixedRate(
              offTask, 200 + onTime, onTime + offTime, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      MainActivity.logErrorWithTag(e, "startStrobe");
    }
  }

  private void log(String tag, String message) {
    MainActivity.logTag(tag, message);
  }

  private void updateTimes() {
    // Integer math: progress 50 gives 50 + 2500 * 50 / 100 = 1300 ms; progress 0 gives 50.
    offTime = (long) baseDelay + (rangeMs * offSeekBar.getProgress() / 100);
    onTime = (long) baseDelay + (rangeMs * onSeekBar.getProgress() / 100);
    log("MYTORCHTAG", "OnTime: " + onTime);
    log("MYTORCHTAG", "offtime: " + offTime);
  }

  private void stopTasks() {
    cancelTasks(false);
  }

  /**
   * Both futures start null, so scheduleStrobe must run first; true interrupts a toggle in
   * progress.
   */
  private void cancelTasks(boolean mayInterrupt) {
    onTask.cancel(mayInterrupt);
    offTask.cancel(mayInterrupt);
  }

  private void restartStrobe() {
    // strobing becomes true only after the first startStrobing, so setProgress in the first
    // onStart does not schedule extra tasks.
    if (strobing) {
      stopTasks();
      updateTimes();
      scheduleStrobe();
    }
  }

  private void startStrobing() {
    if (torchController == null) {
      torchController =
              MainActivity.createFlashControlFor(
                      this, (SurfaceView) findViewById(R.id.PREVIEW_STROBE));
    }
    // Prepared on every start since onStop releases it; the controller is built once, from the
    // strobe preview surface.
    torchController.prepare(this);
    updateTimes();
    scheduleStrobe();
  }

  private void turnOff() {
    torchController.turnOff(this);
  }

  private void turnOn() {
    // While strobing is false the torch is not lit; turnOff has no such guard.
    if (!strobing) {
      return;
    }

    torchController.turnOn(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    strobing = false;

    prefs = getPreferences(MODE_PRIVATE);

    // Request window features before you call setContentView
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // no status bar

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_strobe);

    // Shared by both bars; any progress change, including setProgress, goes through restartStrobe.
    OnSeekBarChangeListener seekListener =
            new OnSeekBarChangeListener() {
              @Override
              public void onProgressChanged(
                      SeekBar seekBar, int progress, boolean fromUser) {
                restartStrobe();
              }

              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {}

              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    onSeekBar = this.findViewById(R.id.onSeekBar);
    onSeekBar.setOnSeekBarChangeListener(seekListener);

    offSeekBar = this.findViewById(R.id.offSeekBar);
    offSeekBar.setOnSeekBarChangeListener(seekListener);

    if (MainActivity.isAdsEnabled()) {
      Timer timer = new Timer();
      AdView adView = this.findViewById(R.id.adView);
      AdLoadTask adLoadTask = new AdLoadTask(adView, this);
      // The ad loads on a Timer thread after AdConfig.loadDelay.
      timer.schedule(adLoadTask, AdConfig.loadDelay);
    }

    View navMock = this.findViewById(R.id.nav_mock);
    NavBarHelper helper = new NavBarHelper(this);
    helper.setup(navMock);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    executor.shutdownNow();
    torchController.onDestroy();
    MainActivity.logTag("MYTORCHTAG", "Strobe onDestroy");
  }

  @Override
  public void onPause() {
    super.onPause();

    // Only the torch goes dark; the tasks keep running until onStop cancels them.
    torchController.turnOff(this);
    MainActivity.logTag("MYTORCHTAG", "Strobe onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    MainActivity.logTag("MYTORCHTAG", "Strobe onResume ");
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Restores the positions saved in onStop, with 50 when none is stored.
    onSeekBar.setProgress(prefs.getInt(getString(R.string.onSeekValue), 50));
    offSeekBar.setProgress(prefs.getInt(getString(R.string.offSeekValue), 50));

    startStrobing();

    strobing = true;
  }

  @Override
  public void onStop() {
    super.onStop();

    // save prefs
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt(getString(R.string.offSeekValue), offSeekBar.getProgress());
    ed.putInt(getString(R.string.onSeekValue), onSeekBar.getProgress());
    ed.apply();

    cancelTasks(true);

    torchController.release();
    // On API 23 and up the torch is also switched off after release.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      torchController.turnOff(this);
    }

    MainActivity.logTag("MYTORCHTAG", "Strobe onStop");
  }
}
