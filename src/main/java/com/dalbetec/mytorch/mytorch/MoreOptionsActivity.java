/*
 * Shows a menu of torch modes in which each public View handler starts an activity. The hasFlash
 * extra sent by the launching screen decides whether the Morse and strobe handlers open their
 * screens or a "No LED" dialog, and whether the LED button goes to MainActivity or to the screen
 * torch. A shared touch listener pads a button while it is pressed, giving visual feedback without
 * consuming the touch.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dalbetec.mytorch.mytorch.policelight.PoliceLightActivity;
import com.dalbetec.mytorch.mytorch.strobe.StrobeActivity23;

public class MoreOptionsActivity extends Activity {

    private boolean hasFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ImageButton) {
                    ImageButton button = (ImageButton) v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        padButton(button);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        clearButtonPadding(button);
                    }
                }
                // Returning false lets the event continue to the button's normal click handling
                // after the padding change.
                return false;

            }
        };

        // Defaults to true when started without extras or without the key.
        hasFlash = true;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            hasFlash = b.getBoolean("hasFlash", true);
        }

        setButtonTouchListener(R.id.optionsStrobeLightbtn, touchListener);
        setButtonTouchListener(R.id.optionsMorseBtn, touchListener);
        setButtonTouchListener(R.id.optionsLEDBtn, touchListener);
        setButtonTouchListener(R.id.optionsScreenBtn, touchListener);
        setButtonTouchListener(R.id.optionsColorScreenBtn, touchListener);
        setButtonTouchListener(R.id.optionsPoliceBtn, touchListener);
    }

    public void onMorseClick(View view) {
        if (hasFlash) {
            startActivityOf(MorseActivity.class);
        } else {
            showNoLedDialog();
        }
    }

    public void onStrobeClick(View view) {
        if (hasFlash) {
            startActivityOf(StrobeActivity23.class);
        } else {
            showNoLedDialog();
        }
    }


    public void startColorScreenActivity(View view) {
        startActivity(new Intent(this, ColorLightActivity.class));
    }

    /**
     * With a flash this returns to MainActivity; without one it goes to the screen torch.
     */
    public void startLEDActivity(View view) {
        if (hasFlash) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            startScreenActivity(view);
        }
    }


    public void startPoliceLightActivity(View view) {
        startActivityOf(PoliceLightActivity.class);
    }

    public void startScreenActivity(View view) {
        startActivityOf(ScreenTorchActivity.class);
    }


    /**
     * Converts dp to whole pixels with rounding: 5 dp at density 2.0 is 10.0, plus 0.5 gives 10.
     * The bottom padding stays 0, so the image shrinks from the top and sides.
     */
    private void setButtonPadding(ImageButton button, int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        int intPx = (int) (px + 0.5f);
        button.setPadding(intPx, intPx, intPx, 0);
        button.invalidate();
    }

    private void padButton(ImageButton button) {
        setButtonPadding(button, 5);
    }


    private void clearButtonPadding(ImageButton button) {
        setButtonPadding(button, 0);
    }

    private void setButtonTouchListener(int buttonId, View.OnTouchListener listener) {
        ((ImageButton) findViewById(buttonId)).setOnTouchListener(listener);
    }

    private void showNoLedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("No LED");

        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setMessage("No LED Flashlight Found");

        alertDialog.show();
    }

    /**
     * Unlike MainActivity's helper this has no try, so a failed start is thrown to the caller.
     */
    private void startActivityOf(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

}
