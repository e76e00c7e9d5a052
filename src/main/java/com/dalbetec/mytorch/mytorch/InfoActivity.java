/*
 * Builds the info screen's text from the application label, then appends a line with the package's
 * versionName, e.g. the label followed by "\nVersion 1.0". If the package lookup fails, the error
 * is logged and the label alone is shown.
 */
package com.dalbetec.mytorch.mytorch;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and its version, as the package gives them.
 */
public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        PackageManager packageManager = getPackageManager();
        String text = getApplicationInfo().loadLabel(packageManager).toString();
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            text += "\nVersion " + packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MainActivity.logError(e);
        }
        ((TextView) findViewById(R.id.infoText)).setText(text);
    }
}
