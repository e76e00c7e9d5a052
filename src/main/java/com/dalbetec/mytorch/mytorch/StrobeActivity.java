/*
 * Runs a timed light pattern on a full-screen page whose two seek bars set the on and off
 * durations. Timers fire task objects, starting with an off task, and turnOn and turnOff both post
 * the new state to a message handler and switch the torch controller. Lifecycle methods cancel the
 * timers on pause and rebuild them on resume. They also prepare the controller on start and
 * release it on stop.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import helpers.AdConfig;
import helpers.AdLoadTask;
import torch.TorchController;

import java.util.Timer;
import java.util.TimerTask;

public class StrobeActivity extends Activity {

	Handler messageHandler;
	Timer onTimer;
	Timer offTimer;
	TimerTask onTask;
	TimerTask offTask;
	SeekBar onSeekBar;
	SeekBar offSeekBar;
	int minDelay = 50; //Milliseconds
	int rangeMs = 2000; // 2 seconds
	int onTime;
	int offTime;
	boolean ready;	
	TorchController lightController;

	private void updateTimes(){
		
		// Multiplying before dividing keeps integer precision: progress 1 gives 50 + 1*2000/100 =
		// 70 ms, progress 50 gives 1050 ms, and progress 100 gives 2050 ms.
		offTime = minDelay + offSeekBar.getProgress() * rangeMs / 100;
		onTime = minDelay + onSeekBar.getProgress() * rangeMs / 100;
        Log.i("MYTORCHTAG", "OnTime: " + onTime );
	    Log.i("MYTORCHTAG", "offtime: " + offTime);
		
	}

	
	private void sendLightState(boolean onState){
		Message msg = new Message();
		// The boolean is autoboxed, so the handler receives it as a Boolean object.
		msg.obj = onState;
		messageHandler.sendMessage(msg);
	}
	
	
	final void turnOff(){
		sendLightState(false);
		lightController.turnOff(this);
	}
	
	final void turnOn(){
		// ready stays false until onCreate ends, so on requests made during setup are dropped;
		// turnOff has no such guard.
		if(ready){
			sendLightState(true);
			lightController.turnOn(this);
		}
	}
	
	final void onSeekChanged()
	{
		updateTimes();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ready = false;		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_strobe);		
		
		SeekListener seekListener= new SeekListener(this);
		onSeekBar = (SeekBar) 
				 findViewById(R.id.onSeekBar);
		
		onSeekBar.setOnSeekBarChangeListener(seekListener);
		
		
		offSeekBar = (SeekBar) 
				 findViewById(R.id.offSeekBar);
		offSeekBar.setOnSeekBarChangeListener(seekListener);
		
		messageHandler = new MessageHandler(this);
		onTask = new OnTimerTask(this);
		offTask = new OffTimerTask(this);
		offTimer = new Timer();
		onTimer = new Timer();
		// offTime must be computed first because it is the delay of the first off task.
		updateTimes(); // Initialize times
		// The first off task can fire before onStart (the toast below alone can take longer than
		// offTime on a cold start), so the controller is made here already.
		lightController = MainActivity.createFlashControlFor(this);
		offTimer.schedule(offTask, offTime);
		MainActivity.showToast(getBaseContext(), "Strobe Light");
		if(MainActivity.isAdsEnabled()){				
			Timer adTimer = new Timer();
			AdView adView = (AdView) findViewById(R.id.adView);
			adTimer.schedule(new AdLoadTask(adView, this), AdConfig.loadDelay);
		}

		ready = true;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	    lightController.release();
	    Log.i("MYTORCHTAG", "onDestroy");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // A cancelled Timer cannot schedule again, so it is set to null for onResume to detect and
	    // replace.
	    if(offTimer != null){
	    	offTimer.cancel();
	    	offTimer = null;
	    }
	    if(onTimer != null){
	    	onTimer.cancel();
	    	onTimer = null;
	    }
	    lightController.turnOff(this);
	    Log.i("MYTORCHTAG", "onPause");
	}
	@Override
    public void onResume() {
        super.onResume();
        // The timers that onPause cancelled are made again, and the strobe restarts off.
        if(offTimer == null){
            offTimer = new Timer();
            onTimer = new Timer();
            // A fresh task is made here because a TimerTask instance can be scheduled only once.
            offTimer.schedule(new OffTimerTask(this), offTime);
        }
        Log.i("MYTORCHTAG", "onResume ");      
    }    
    @Override
	protected void onStart() {
		super.onStart();
		if(lightController == null)
		{
		    lightController = MainActivity.createFlashControlFor(this);
		}
		// prepare runs on every start and pairs with the release in onStop.
		lightController.prepare(this);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    lightController.release();
	    Log.i("MYTORCHTAG", "onStop");
	}
}
