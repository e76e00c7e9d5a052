/*
 * Shows a full-screen police light that cycles screen colours through a pattern picked from a
 * spinner. The patterns are read from resource arrays into lightPatterns in the same order as the
 * spinner's names, so the selected position picks the pattern. Choosing an item, or calling
 * policeStartLight from a view, stops any running LightTask, shows the screen button, raises
 * brightness to full and runs a new task on a one-thread executor. updateLightStep and
 * restoreScreen post their view changes to the UI thread. Back stops a running pattern instead of
 * leaving, and onDestroy stops the task and shuts the executor down.
 */
package com.dalbetec.mytorch.policelight;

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

import com.google.android.gms.ads.AdView;
import com.dalbetec.mytorch.mytorch.MainActivity;
import com.dalbetec.mytorch.mytorch.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import helpers.AdConfig;
import helpers.AdLoadTask;
import lightpattern.LightPattern;

/**
 * 手电筒警灯Activity.
 */
public class PoliceLightActivity extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * A single worker thread, so submitted light tasks run one after another and never at the same
     * time; starting a pattern stops the one running.
     */
    private final ScheduledExecutorService executor
            = Executors.newScheduledThreadPool(1);


    /**
     * Raw list of LightPattern objects, cast when read. Its order matches police_lights_array,
     * which also fills the spinner.
     */
    ArrayList lightPatterns;
    Spinner lightSpinner;
    /**
     * 警灯闪动任务
     */
    LightTask lightTask;
    ImageButton screenButton;


    /**
     * 加载样式.
     */
    private void loadLights() {
        lightPatterns = new ArrayList();
        String[] lightNames = getResources().getStringArray(R.array.police_lights_array);
        // When any names exist, indices 0 to 4 and arrays police_light_0 to police_light_4 are
        // read, so the name array needs at least five entries. Pairing name i with array i keeps
        // this list aligned with the spinner.
        if (lightNames.length > 0) {
            String[] colors = getResources().getStringArray(R.array.police_light_0);
            LightPattern pattern = new LightPattern(lightNames[0], colors);
            lightPatterns.add(pattern);
            colors = getResources().getStringArray(R.array.police_light_1);
            pattern = new LightPattern(lightNames[1], colors);
            lightPatterns.add(pattern);
            colors = getResources().getStringArray(R.array.police_light_2);
            pattern = new LightPattern(lightNames[2], colors);
            lightPatterns.add(pattern);
            colors = getResources().getStringArray(R.array.police_light_3);
            pattern = new LightPattern(lightNames[3], colors);
            lightPatterns.add(pattern);
            colors = getResources().getStringArray(R.array.police_light_4);
            pattern = new LightPattern(lightNames[4], colors);
            lightPatterns.add(pattern);
        }

    }

    /**
     * 警灯动画变化
     * @param color 颜色
     */
    final void updateLightStep(int color) {
        // Can be called from any thread; the colour change is posted to the UI thread, because
        // views may only be changed there.
        runOnUiThread(new ColorUpdateTask(this, color));
    }

    /**
     * 设置最亮屏幕.
     */
    private void setMaxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On the 0 to 1 scale, 1 is full brightness, and it applies to this window only, not to
        // the system setting.
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);
    }

    /**
     * 保持屏幕点亮
     */
    private void keepScreenOn() {
        // Stops the display from timing out while this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 重置屏幕.
     */
    final void restoreScreen() {
        // Posted to the UI thread for the same reason as updateLightStep.
        runOnUiThread(new ScreenResetTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_police);
        screenButton = (ImageButton) findViewById(R.id.police_screenBtn);
        loadLights();
        lightSpinner = (Spinner) findViewById(R.id.police_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.police_lights_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        lightSpinner.setAdapter(adapter);
        keepScreenOn();
        MainActivity.showToast(getBaseContext(), "警灯");
        lightSpinner.setOnItemSelectedListener(this);
        if (MainActivity.isAdsEnabled()) {
            Timer adTimer = new Timer();
            AdView adView = (AdView) findViewById(R.id.adView);
            adTimer.schedule(new AdLoadTask(adView, this), AdConfig.loadDelay);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Picking a pattern starts it at once and replaces any running one.
        policeStartLight(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * 监听回退键，点击回退键终止色块闪动.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While a pattern is running, Back only stops it and is consumed by returning true. Once
        // nothing is running, Back goes to the default handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && lightTask != null && lightTask.running) {
            lightTask.stop(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the task to stop before shutdownNow interrupts the worker and drops any queued
        // work.
        stopLight(null);
        executor.shutdownNow();
    }

    /**
     * 启动警灯.
     */
    public void policeStartLight(View view) {
        int pos = lightSpinner.getSelectedItemPosition();
        // Needs a selected item. Its position indexes lightPatterns directly because both follow
        // the same resource order.
        LightPattern pattern = (LightPattern) lightPatterns.get(pos);
        // The only worker thread is busy while a task runs, so the old task must be told to stop
        // before the new one can start.
        stopLight(null);
        screenButton.setVisibility(View.VISIBLE);
        setMaxBrightness();
        lightTask = new LightTask(this, pattern, this);
        executor.execute(lightTask);
    }

    /**
     * 终止闪动
     */
    public void stopLight(View view) {
        if (lightTask != null) {
            lightTask.stop(true);
        }
    }
}
