/*
 * Turns the screen into a light: on creation it raises this window to full brightness and keeps
 * the display awake, and either of its two off buttons closes the activity.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class ScreenTorchActivity extends Activity {
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void closeScreen() {
        finish();
    }

    private void setMaxBrightness(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1 is the top of the 0 to 1 range and overrides the system brightness only while this
        // window is shown.
        params.screenBrightness = 1;
        getWindow().setAttributes(params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_activity);

        setMaxBrightness();
        keepScreenOn();

        // One listener serves both the small and the full-screen off buttons.
        View.OnClickListener screenOffListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        };

        ImageButton screenOFFBtn = (ImageButton)findViewById(R.id.screen_off_btn);
        screenOFFBtn.setOnClickListener(screenOffListener);

        ImageButton screenOFFBtnFull = (ImageButton)findViewById(R.id.screen_off_btn_full);
        screenOFFBtnFull.setOnClickListener(screenOffListener);
    }


}
