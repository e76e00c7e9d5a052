/*
 * Runs the main torch screen: it picks a TorchController for the device, drives it from a power
 * button and brings the light back across lifecycle changes. onCreate wires the views, counts app
 * opens in shared preferences and loads settings that decide when interstitial ads appear. onStart
 * creates and prepares the controller, onPause records whether the light was on, and onResume
 * turns it back on, one second late when the widget service was running at launch. Once the
 * controller reports no flash, the activity opens ScreenTorchActivity instead of the LED. As the
 * controller's FlashListener it sets the keep-screen-on flag and sends an accessibility
 * announcement on each torch change, and a registered BatteryReceiver keeps the battery view and
 * percentage text current.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbetec.mytorch.mytorch.battery.BatteryView;

import java.util.Timer;
import java.util.TimerTask;

import torch.Camera2Flashlight;
import torch.CameraFlashlight;
import torch.FlashListener;
import torch.TorchController;
import torch.TorchModeFlashlight;

import helpers.AdConfig;
import helpers.AdLoadTask;
import helpers.NavBarHelper;

import settings.AppSettings;
import settings.SettingsLoader;

public class MainActivity extends Activity implements FlashListener  {
    /**
     * Chooses the power button drawable; PRESSED is shown between touch down and release in toggle
     * mode.
     */
    private enum ButtonState {
        OFF,PRESSED,ON
    }

    /**
     * Records at ACTION_DOWN which way the tap will switch the light, so ACTION_UP can show the
     * matching final button image.
     */
    private enum FlashState {
        IDLE,TURNING_OFF,TURNING_ON
    }
    /**
     * Counts taps that switched the light off; it starts at 0 in onCreate and goes back to 0 only
     * after an interstitial is actually shown.
     */
    private int offClickCount;
    ImageButton screenButton;
    private ImageButton powerButton;
    AdLoadTask adLoadTask;
    TorchController flashControl;
    /**
     * Starts true in onCreate so the first onResume lights the torch at launch; onPause then
     * overwrites it with the real state, and it survives recreation through the saved instance
     * state.
     */
    private boolean lightOnOnResume;
    /**
     * Set by openMoreOptions before it turns the light off, so returning from the options screen
     * lights the torch again.
     */
    boolean lightWasOnBeforeOptions;
    TextView batteryLevelText;
    private AdView adView;
    int openCount;
    static String PREFS_NAME = "com.dalbetec.mytorch.mytorch.main";
    static String OPEN_COUNT_KEY = "opencount";
    SharedPreferences prefs;
    /**
     * Read once in onCreate; while true, onStart skips prepare and leaves it to onResume, which
     * clears the flag.
     */
    boolean widgetRunning;
    BatteryView batteryView;
    BatteryReceiver batteryReceiver;
    /**
     * Set when ACTION_DOWN turns the light on, so the ACTION_UP of that same press, which sees the
     * light on, does not toggle it straight back off.
     */
    boolean skipNextRelease;
    /**
     * When true the light follows the finger (on at press, off at release); onCreate sets it
     * false.
     */
    boolean holdMode;
    /**
     * Latches true once the controller reports no flash; after that any press opens
     * ScreenTorchActivity directly.
     */
    boolean useScreenTorch;
    private FirebaseAnalytics analytics;
    private SettingsLoader settingsLoader;
    private AppSettings settings;
    FlashState flashState;


    private void setButtonState(ButtonState state) {

        int resourceId;
        if(state== ButtonState.ON) {
            resourceId = R.drawable.new_button_on;
        }else if(state==ButtonState.OFF) {
            resourceId = R.drawable.new_button;
        }else if(state==ButtonState.PRESSED) {
            resourceId = R.drawable.new_button_on_pressed;
        }else {
            return;
        }
        // Any state outside the three known values returns early above, so the image is left as it
        // was.
        powerButton.setImageResource(resourceId);
    }

   private void openInfo() {
        startActivityOf(InfoActivity.class);
    }

    /**
     * Passes hasFlash so the options screen can gate LED-only modes; a failing start is logged and
     * the light is still switched off.
     */
    private void openMoreOptions() {
        try {
            Intent intent = new Intent(this,MoreOptionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("hasFlash",flashControl.hasFlash());
            startActivity(intent);
        } catch(Exception e) {
            logErrorWithTag(e,"startActivityClazz");
        }
        // Read after the options screen is started but before turnOffLight, so it holds the light
        // state at the moment of the tap; onResume uses it to relight.
        lightWasOnBeforeOptions =  flashControl.isOn();
        turnOffLight();
    }


    private void openScreenTorch(){
        // The LED is switched off first so it and the screen torch do not run together.
        turnOffLight();
        startActivityOf(ScreenTorchActivity.class);
    }

    private void startActivityOf(Class clazz) {
        try {
            Intent intent = new Intent(this,clazz);
            startActivity(intent);
        } catch(Exception e) {
            logErrorWithTag(e,"startActivityClazz");
        }
    }

    /**
     * The controller is created once and reused on later onStart calls. While the widget service
     * is running, prepare is left to onResume: at once with no light to restore, else in
     * resumeLightAfterDelay, which it schedules.
     */
    private void startFlashControl() {
        if(flashControl==null) {
            flashControl= createFlashControl();
        }
        if(!widgetRunning) {
            flashControl.prepare(this);
        }
    }
    private void checkWidgetRunning() {
        // Must be set before onStart runs, because startFlashControl reads it to decide whether to
        // prepare now.
        widgetRunning = MyTorchWidgetProvider.isServiceRunning(this);
        log("Widget Service running:"+widgetRunning);
    }
    /**
     * Despite its name this calls toggle, so the touch handler uses it both to switch on and to
     * switch off. If the controller reports no flash after toggling, the screen torch is latched
     * as the light source.
     */
    private void turnOnLight() {
        if(useScreenTorch) {
            openScreenTorch();
            return;
        }
        flashControl.toggle(this);
        if(!flashControl.hasFlash()) {
            useScreenTorch = true;
            openScreenTorch();
        }
    }

    private void turnOffLight() {
        flashControl.turnOff(this);
        setButtonState(ButtonState.OFF);
    }

    /**
     * Does nothing before onStart has created the controller; without a flash it opens the screen
     * torch instead of switching the LED on.
     */
    private void resumeLight() {
        if(flashControl==null) {
           return;
        }
        if(!flashControl.hasFlash()) {
            openScreenTorch();
            return;
        }
        flashControl.turnOn(this);
        setButtonState(ButtonState.ON);
    }

    /**
     * The battery view is looked up on the first broadcast and cached; the text shows the integer
     * percent, e.g. 57 becomes "57%".
     */
    private void updateBattery(int batLevel,boolean charging) {
        if(batteryView==null) batteryView= (BatteryView) findViewById(R.id.batteryviewnew);
        batteryView.setLevel(batLevel,charging);
        String text = batLevel+"%";
        batteryLevelText.setText(text);
    }

    /**
     * Runs once per onCreate: a stored value of 4 gives openCount 5, and 5 is written back with
     * apply, which saves in the background.
     */
    private void countOpen() {
        if(prefs==null){
            prefs = getPrefs(getBaseContext());
        }
        openCount = prefs.getInt(OPEN_COUNT_KEY,0)+1;
        log("opencount:"+openCount);
        prefs.edit().putInt(OPEN_COUNT_KEY,openCount).apply();
    }
   public static void showToast(Context context, String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void logError(Exception e) {
        logErrorWithTag(e,"");
    }

    public static void logErrorWithTag(Exception e,String tag) {
    }

    public static void log(String message) {
        logTag("MYTORCHTAG",message);
    }

    public static void logTag(String tag, String message) {
    }

    private TorchController createFlashControl() {
        return createFlashControlFor(this,(SurfaceView)findViewById(R.id.PREVIEW));
    }

    public static TorchController createFlashControlFor(Context context) {
        return createFlashControlFor(context,null);
    }

    /**
     * Choice of controller: on manufacturer "LGE", below API 21 gives CameraFlashlight, API 21 or
     * 22 gives Camera2Flashlight, and later gives TorchModeFlashlight. On other devices, below API
     * 23 gives CameraFlashlight and API 23 or later gives TorchModeFlashlight. For example, API 22
     * gives Camera2Flashlight on LGE but CameraFlashlight elsewhere. The activity is set as
     * listener only when the context is a MainActivity, so other callers get no onTorchChanged
     * callbacks.
     */
    public static TorchController createFlashControlFor(Context context,SurfaceView surfaceView) {
        if(Build.MANUFACTURER.equals("LGE")) {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                return newCameraFlashlight(context);
            } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP||
                     Build.VERSION.SDK_INT ==Build.VERSION_CODES.LOLLIPOP_MR1) {
                Camera2Flashlight flashlight = new Camera2Flashlight(context);
                if(context instanceof MainActivity) {
                    flashlight.setListener((MainActivity) context);
                }
                return flashlight;
            }else{
                TorchModeFlashlight flashlight = new TorchModeFlashlight(context);
                if(context instanceof MainActivity) {
                    flashlight.setListener((MainActivity) context);
                }
                return flashlight;
            }
        } else  if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            return newCameraFlashlight(context);
        }else{
            TorchModeFlashlight flashlight = new TorchModeFlashlight(context);
            if(context instanceof MainActivity) {
                flashlight.setListener((MainActivity) context);
            }
            return flashlight;
        }
    }

    private static CameraFlashlight newCameraFlashlight(Context context) {
        CameraFlashlight flashlight = new CameraFlashlight();
        if(context instanceof MainActivity) {
            flashlight.setListener((MainActivity) context);
        }
        return flashlight;
    }

    /**
     * Opens the private preferences file named by PREFS_NAME, where countOpen keeps the open
     * counter.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAdsEnabled() {
        return true;
    }

    /**
     * Called for each tap that switches the light off. An interstitial is tried only on opens
     * where shouldShowAd holds and once the count reaches offClickLimit; the count resets only
     * when showInterstitial returns true, so a failed show is tried again on the next off tap.
     * With a limit of 3, the third off tap is the first to try.
     */
    private void countOffClick() {
        offClickCount++;
        log("offClickCount:" + offClickCount);
        if (shouldShowAd()) {
            if(offClickCount >= settings.offClickLimit) {
                if(adLoadTask!=null && adLoadTask.showInterstitial()){
                    offClickCount = 0;
                }
            }
        }
    }

    /**
     * Invoked from the Timer thread, so both steps are posted to the UI thread. prepare must run
     * before resumeLight because onStart skipped it while the widget service was running.
     */
    private void resumeLightAfterDelay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flashControl.prepare(MainActivity.this);
                resumeLight();
            }
        });
    }

    /**
     * True when ads are enabled and the open count has reached startOpenCount at a multiple of
     * openCountInterval past it. With a start of 3 and an interval of 2, opens 3, 5 and 7 qualify
     * while 4 and 6 do not.
     */
    private boolean shouldShowAd() {
        if(settings.adsEnabled) {
            if(openCount >= settings.startOpenCount && ((openCount-settings.startOpenCount) % settings.openCountInterval == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The controller may call back off the main thread; window flags and the accessibility event
     * are handled on the UI thread.
     */
    @Override
    public void onTorchChanged(final boolean isOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               applyScreenOnFlag(isOn);
            }
        });
    }

    class BatteryReceiver extends BroadcastReceiver {
        MainActivity activity;
        float batteryLevel;

        BatteryReceiver(MainActivity activity) {
            this.activity = activity;
            // Holds -1 until the first battery broadcast arrives.
            batteryLevel = -1;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
           try{
               if(intent.getAction()==null) return;
               if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                   int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
                   boolean isCharging = false;
                   if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                           status == BatteryManager.BATTERY_STATUS_FULL) {
                       isCharging = true;
                   }
                   // Level over scale as a percentage: 45 of 50 gives 90.0. The int cast in the
                   // next call truncates, so 89.9 shows as 89.
                   batteryLevel = ((float)intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1))/((float)intent.getIntExtra(BatteryManager.EXTRA_SCALE,-1))*100.0f;
                   activity.updateBattery((int) batteryLevel,isCharging);
               }
           }catch (Exception e) {
               logErrorWithTag(e,"on BatteryReceiver");
           }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightOnOnResume = true;
        holdMode =false;
        useScreenTorch =false;
        flashState = FlashState.IDLE;
        analytics = FirebaseAnalytics.getInstance(this);
        // Must run before onStart, which reads widgetRunning.
        checkWidgetRunning();
        // The title-bar request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // openCount and settings are both filled here before the ad block below calls
        // shouldShowAd.
        countOpen();
        settingsLoader = new SettingsLoader(this);
        settings = settingsLoader.loadSettings();
        powerButton = (ImageButton) findViewById(R.id.powerButton);
        skipNextRelease = false;
        View mockNavBar = findViewById(R.id.nav_mock);
        NavBarHelper helper = new NavBarHelper(this);
        helper.setup(mockNavBar);
        powerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the screen torch is latched, every press goes straight to it.
                if(event.getAction() == MotionEvent.ACTION_DOWN &&
                        useScreenTorch) {
                    openScreenTorch();
                    return true;
                }

                // In hold mode the light turns on at press and off at release, with no toggle
                // bookkeeping.
                if (holdMode) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        flashControl.turnOn(getParent());
                        if(!flashControl.hasFlash()) {
                            useScreenTorch = true;
                            openScreenTorch();
                        }
                    }else if(event.getAction() == MotionEvent.ACTION_UP) {
                        flashControl.turnOff(getParent());
                    }
                } else {
                    // Toggle mode: press shows PRESSED and records the direction; release shows
                    // the final image.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        setButtonState(ButtonState.PRESSED);
                        if(flashControl.isOn()) {
                            flashState = FlashState.TURNING_OFF;
                        } else {
                            flashState = FlashState.TURNING_ON;
                        }
                    }else if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(flashState == FlashState.TURNING_OFF) {
                            setButtonState(ButtonState.OFF);
                        } else if(flashState == FlashState.TURNING_ON){
                            setButtonState(ButtonState.ON);
                        }
                    }

                    // Trace from off: at press the light is off, so it turns on at once and
                    // skipNextRelease is set; that press's release sees the light on, clears the
                    // flag and does nothing more. On the next tap the press does nothing to the
                    // light; the release finds the flag clear, toggles the light off and counts an
                    // off click.
                    if(flashControl.isOn()) {
                       if(event.getAction()==MotionEvent.ACTION_UP) {
                           if(!skipNextRelease) {
                               turnOnLight();
                               countOffClick();
                           } else {
                               skipNextRelease = false;
                           }
                       }
                    }else{
                        // Switching on at press rather than at release makes the light respond at
                        // once.
                        if(event.getAction()==MotionEvent.ACTION_DOWN) {
                            powerButton.setImageResource(R.drawable.new_button_on_pressed);
                            turnOnLight();
                            skipNextRelease=true;
                        }
                    }
                }
                return true;  //prevent downstream from handling touch event.
            }
        });


        ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInfo();
            }
        });

        ImageButton moreButton = (ImageButton) findViewById(R.id.moreOptions);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreOptions();
            }
        });

        screenButton= (ImageButton) findViewById(R.id.screenButton);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreenTorch();
            }
        });


        // The banner loads on a Timer after MAIN_DELAY; an interstitial is preloaded only on opens
        // where shouldShowAd holds, so countOffClick has one ready to show.
        if(isAdsEnabled()) {
            Timer timer = new Timer();
            adView= (AdView) findViewById(R.id.adView);
            adLoadTask = new AdLoadTask(adView,this);
            timer.schedule(adLoadTask, AdConfig.MAIN_DELAY);

            if (shouldShowAd()) {
                adLoadTask.loadInterstitial();
            }
        }

        // Registered once per instance; the sticky ACTION_BATTERY_CHANGED broadcast reaches the
        // receiver right after registration with the current state.
        if(batteryReceiver==null) {
            batteryReceiver = new BatteryReceiver(this);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, batteryFilter);
        }
        batteryLevelText= ((TextView)findViewById(R.id.batteryLevel));
        // On API 21 and later the percentage text is filled at once from BatteryManager, before
        // the first broadcast arrives.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager)getSystemService(BATTERY_SERVICE);
            if(bm!=null) {
                int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                String text = batLevel + "%";
                batteryLevelText.setText(text);
            }
        }
        offClickCount=0;
    }

    @Override
    public void onDestroy() {
        // The whole teardown is wrapped so one failure is logged instead of thrown; the inner try
        // lets a failing unregister be logged on its own.
        try {
            super.onDestroy();
            if (adView != null) adView.destroy();
            flashControl.turnOff(this);
            flashControl.releaseCamera(false);
            try {
                unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                logErrorWithTag(e,"Error on unregisterReceiver: ");
            }
        }catch (Exception e) {
           logError(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the real light state for onResume; onRestoreInstanceState can overwrite it with
        // the saved value when the activity is recreated.
        lightOnOnResume =  flashControl.isOn();
        logTag("MYTORCHTAG","onPause flashControl.isLightOn():"+ lightOnOnResume);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lightOnOnResume = savedInstanceState.getBoolean("lightOnOnResume");

    }

    @Override
    public void onResume() {
        super.onResume();
        logTag("MYTORCHTAG","onResume lightOnOnResume-"+ lightOnOnResume);
        // Either flag relights the torch. When the widget service was running, relighting waits
        // 1000 ms on a Timer; both flags are cleared so later resumes relight only if onPause
        // records the light as on again.
        if(lightOnOnResume ||lightWasOnBeforeOptions) {
            if(widgetRunning) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        resumeLightAfterDelay();
                    }
                },1000);
                // Cleared so later resumes take the direct path and onStart prepares normally.
                widgetRunning = false;
            } else {
                resumeLight();
            }
            lightOnOnResume = false;
            lightWasOnBeforeOptions =false;
        } else if(widgetRunning) {
            // No light to restore, so the prepare that onStart skipped is done now.
            flashControl.prepare(this);
            widgetRunning = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        b.putBoolean("lightOnOnResume", lightOnOnResume);
        super.onSaveInstanceState(b);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startFlashControl();
    }

    /**
     * The camera is released only while the light is off, so a lit torch keeps running in the
     * background.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!flashControl.isOn()) {
            flashControl.releaseCamera(true);
        }
    }

    /**
     * Keeps the screen awake only while the torch is lit; when an accessibility service is on, it
     * also announces the new state as "My Torch On" or "My Torch Off".
     */
    public void applyScreenOnFlag(boolean isOn) {
        final Window window = getWindow();
        if(isOn){
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

       AccessibilityManager accessManager = (AccessibilityManager)this.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(getPackageName());
            if(isOn) {
                event.getText().add("My Torch On");
            }else {
                event.getText().add("My Torch Off");
            }
            accessManager.sendAccessibilityEvent(event);
        }
    }

}
