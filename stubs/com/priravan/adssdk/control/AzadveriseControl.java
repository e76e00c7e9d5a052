// Stand-in for an ad SDK's text-link control, which no registry here serves: it fetches no ad and
// shows a plain text link with the word "Ad" in the views it is given.
package com.priravan.adssdk.control;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AzadveriseControl {
    private static final AzadveriseControl INSTANCE = new AzadveriseControl();

    public static AzadveriseControl getInstance() {
        return INSTANCE;
    }

    public void azInitTextLink(Activity activity, LinearLayout layout, TextView textView, ImageView imageView) {
        imageView.setImageResource(activity.getApplicationInfo().icon);
        textView.setText("Ad");
        layout.setVisibility(View.VISIBLE);
    }
}
