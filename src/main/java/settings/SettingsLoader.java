/*
 * loadSettings builds a fresh AppSettings on each call by copying four resource values; nothing is
 * cached, so each caller gets its own copy.
 */
package settings;

import android.content.Context;
import android.content.res.Resources;

import com.dalbetec.mytorch.mytorch.R;

/**
 * Reads the settings shipped in res/values/settings.xml.
 */
public class SettingsLoader {
    private final Context context;

    public SettingsLoader(Context context) {
        this.context = context;
    }

    public AppSettings loadSettings() {
        Resources resources = context.getResources();
        AppSettings settings = new AppSettings();
        // A resource missing from the build throws Resources.NotFoundException, so all four values
        // must be defined.
        settings.adsEnabled = resources.getBoolean(R.bool.adsEnabled);
        settings.offClickLimit = resources.getInteger(R.integer.offClickLimit);
        settings.startOpenCount = resources.getInteger(R.integer.startOpenCount);
        settings.openCountInterval = resources.getInteger(R.integer.openCountInterval);
        return settings;
    }
}
