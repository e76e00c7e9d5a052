/*
 * Flashes a full-screen button through a chosen police-light pattern. Selecting a spinner item
 * calls policeStartLight, which stops any current runner and queues a new PoliceLightRunner on a
 * single-thread executor. The runner walks the pattern's steps on that thread, posting each color
 * to the UI thread and sleeping for its duration, until stopLight, Back or onDestroy sets its stop
 * flag. The pattern list is built in the same order as the spinner's entries, so the spinner
 * position indexes it directly.
 */
package com.dalbetec.mytorch.mytorch.policelight;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import lightpattern.LightPattern;
import lightpattern.LightStep;

public class PoliceLightActivity
        extends Activity
        implements AdapterView.OnItemSelectedListener
{

    ArrayList<LightPattern> lightPatterns;
    Spinner patternSpinner;
    ImageButton screenButton;
    PoliceLightRunner lightRunner;
    /**
     * With one thread, a new runner waits until the previous runner's loop ends, so starting a
     * pattern stops the one running.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private void loadPatterns() {
        this.lightPatterns = new ArrayList<>();
        String[] lightNames = getResources().getStringArray(R.array.police_lights_array);

        // Exactly five patterns are loaded, so a non-empty names array needs at least five
        // entries, and they must line up with police_light_0 to police_light_4.
        if (lightNames.length > 0) {
            lightPatterns.add(new LightPattern(lightNames[0], getResources().getStringArray(R.array.police_light_0)));
            lightPatterns.add(new LightPattern(lightNames[1], getResources().getStringArray(R.array.police_light_1)));
            lightPatterns.add(new LightPattern(lightNames[2], getResources().getStringArray(R.array.police_light_2)));
            lightPatterns.add(new LightPattern(lightNames[3], getResources().getStringArray(R.array.police_light_3)));
            lightPatterns.add(new LightPattern(lightNames[4], getResources().getStringArray(R.array.police_light_4)));
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void hideScreenButton() {
        // Called from the runner thread, so the change is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0F;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The color is final so the anonymous Runnable can capture it for the UI thread.
     */
    private void setScreenColor(final int color) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenButton.setBackgroundColor(color);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_police);
        this.screenButton = (ImageButton) findViewById(R.id.police_screenBtn);
        loadPatterns();
        this.patternSpinner = (Spinner) findViewById(R.id.police_spinner);
        // The spinner reads the same names array as loadPatterns, which keeps positions and
        // patterns aligned.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.police_lights_array, R.layout.spinner_item);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.patternSpinner.setAdapter(arrayAdapter);
        keepScreenOn();
        MainActivity.showToast(getBaseContext(), "Police Lights");
        this.patternSpinner.setOnItemSelectedListener(this);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection restarts the light with the newly chosen pattern; the view argument is
        // not used.
        policeStartLight(null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a pattern runs, Back stops the light instead of leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.lightRunner != null) && (this.lightRunner.running)) {
            this.lightRunner.setStopRequested(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onNothingSelected(AdapterView<?> parent) {}

    protected void onStart() {
        super.onStart();

    }

    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a sleeping runner, and the stop flag set first makes it leave its
        // loop.
        stopLight(null);
        executor.shutdownNow();
    }

    public void policeStartLight(View view) {
        int i = this.patternSpinner.getSelectedItemPosition();
        LightPattern pattern = this.lightPatterns.get(i);
        // The old runner is told to stop first; the single executor thread then runs the new
        // runner once the old one returns.
        stopLight(null);
        // A finished runner may have hidden the button, so it is shown again for the new pattern.
        this.screenButton.setVisibility(View.VISIBLE);
        setMaxBrightness();
        // Replacing lightRunner is what stops the old runner from hiding the button on exit.
        this.lightRunner = new PoliceLightRunner(pattern, this);
        executor.execute(lightRunner);
    }

    public void stopLight(View view) {
        if (this.lightRunner != null) {
            this.lightRunner.setStopRequested(true);
        }
    }

    class PoliceLightRunner implements Runnable {
        PoliceLightActivity activity;
        LightPattern pattern;
        /**
         * Both flags are written on one thread and read on another: running by the runner,
         * stopRequested by the UI thread.
         */
        boolean running;
        boolean stopRequested;

        PoliceLightRunner(LightPattern pattern, PoliceLightActivity activity) {
            this.pattern = pattern;
            this.activity = activity;
            this.stopRequested = false;
            this.running = false;
        }

        void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        public void run() {
            // The flag is checked only between full passes, so a stop takes effect after the
            // remaining steps of the current pass.
            while (!stopRequested) {
                running = true;
                ArrayList<LightStep> steps = pattern.getSteps();
                for (int i = 0; i < steps.size(); i++) {
                    LightStep step = steps.get(i);
                    activity.setScreenColor(step.getColor());
                    try {
                        Thread.sleep(step.getDuration());
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short, and the pass continues
                        // with the next step.
                        e.printStackTrace();
                    }
                }
            }
            // The button is hidden only after the loop exits, and running is cleared after that. A
            // runner that a newer pattern replaced leaves it shown for that pattern.
            if (activity.lightRunner == this) {
                activity.hideScreenButton();
            }
            this.running = false;
        }
    }
}
