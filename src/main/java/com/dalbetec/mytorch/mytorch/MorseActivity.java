/*
 * Sends typed text as Morse code on the torch. Send builds a MorseSender from the text, the
 * controller and the repeat checkbox, then runs it once after one second on a single-thread
 * scheduler. The sender reports back through showSendingChar and resetSendingUi, which post their
 * UI work to the main thread. While no message is being sent, a touch button keeps the light on
 * only while it is held. The controller is created and prepared in onStart, turned off in onPause,
 * released in onStop and destroyed with the scheduler in onDestroy.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import torch.Camera2Flashlight;
import torch.MorseSender;
import torch.TorchController;

import helpers.AdConfig;
import helpers.AdLoadTask;
import helpers.NavBarHelper;

public class MorseActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private boolean sending;
    private TextView sendingText;
    private Button sendButton;
    private ImageButton screenTouchButton;
    /**
     * One thread, so only one scheduled send runs at a time; shutdownNow in onDestroy stops it.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    ScheduledFuture<?> sendFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_morse);
        sendButton = (Button) findViewById(R.id.morseSendButton);
        sendingText = (TextView) findViewById(R.id.morseSendingText);
        sendingText.setVisibility(View.INVISIBLE);
        sending = false;
        screenTouchButton = (ImageButton) findViewById(R.id.morseScreenTouchBtn);
        screenTouchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Manual keying: the light follows the finger, and returning false leaves the
                // touch to the view's default handling.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    flashControl.turnOn(MorseActivity.this);
                }else if(event.getAction()==MotionEvent.ACTION_UP) {
                    flashControl.turnOff(MorseActivity.this);
                }

                return false;
            }
        });

        CheckBox repeatCB = (CheckBox)findViewById(R.id.morseRepeatCB);
        repeatCB.setOnCheckedChangeListener(this);

        MainActivity.showToast(getBaseContext(),"Morse Code");
        if(MainActivity.isAdsEnabled()) {
            Timer timer = new Timer();
            AdView adView= (AdView) findViewById(R.id.adView);
            timer.schedule(new AdLoadTask(adView,this),AdConfig.MORSE_DELAY);
        }

        final View mockNavBar = findViewById(R.id.nav_mock);
        NavBarHelper helper = new NavBarHelper(this);
        helper.setup(mockNavBar);
    }

    /**
     * Created in onStart, so it is null until the first onStart and is reused after that.
     */
    private TorchController flashControl;
    MorseSender morseSender;


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            flashControl.onDestroy();
            if(morseSender!=null) {
                morseSender.cancel();
            }
            executor.shutdownNow();
        } catch (Exception e ) {
            MainActivity.logErrorWithTag(e,"MorseActivity Destroy");
        }
    }

    /**
     * A second press while sending only asks the sender to cancel; the button and text are reset
     * later, when the sender calls resetSendingUi. The text is lowercased before it is handed
     * over.
     */
    public void onMorseSendClick(View v) {
        if(sending) {
            if(morseSender!=null){
                morseSender.setCancelled(true);
                sendingText.setText("Cancelling...");
            }
        } else {
            String msg = ((TextView) findViewById(R.id.morseText)).getText().toString().toLowerCase();
            CheckBox repeatCB = (CheckBox) findViewById(R.id.morseRepeatCB);
            morseSender = new MorseSender(flashControl, msg, this, repeatCB.isChecked());
            sendingText.setText("Sending...");
            sending = true;
            // The manual key is hidden during a send so it cannot drive the light at the same
            // time.
            screenTouchButton.setVisibility(View.INVISIBLE);
            sendButton.setText("Cancel");
            sendingText.setVisibility(View.VISIBLE);
            // The one-second delay before the first signal is set here.
            sendFuture = executor.schedule(morseSender,1, TimeUnit.SECONDS);
        }
    }

    /**
     * Called from the sender's thread; clearing morseSender means the next Send press starts a new
     * message instead of cancelling.
     */
    public void resetSendingUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending = false;
                sendButton.setText("Send");
                sendingText.setVisibility(View.INVISIBLE);
                morseSender = null;
                screenTouchButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the character being sent in upper case, e.g. 'a' gives "Sending(A)...".
     */
    public void showSendingChar(final char c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendingText.setText("Sending("+String.valueOf(c).toUpperCase()+")...");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        flashControl.turnOff(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The factory picks the controller type for this device and API level, and this activity
        // gets no listener.
        if(flashControl==null) {
            flashControl= MainActivity.createFlashControlFor(this,(SurfaceView) findViewById(R.id.preview_morse));
        }
        flashControl.prepare(this);
        if(flashControl instanceof Camera2Flashlight) {
            ((Camera2Flashlight)flashControl).configureAndOpen(this,false);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        flashControl.release();
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(morseSender!=null) {
            morseSender.setRepeat(isChecked);
        }
    }
}
