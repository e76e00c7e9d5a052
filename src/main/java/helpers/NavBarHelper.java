/*
 * One call to setup per screen does all the work, with the activity supplying the window and the
 * resources.
 */
package helpers;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

/**
 * Makes the navigation bar translucent and sizes a placeholder view to its height, so the screen's
 * content ends above the bar.
 */
public class NavBarHelper {
    private final Activity activity;

    public NavBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without the framework's navigation_bar_height dimension the placeholder is hidden and the
     * bar is left as it is.
     */
    public void setup(View navMock) {
        Resources resources = activity.getResources();
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        if (heightId == 0) {
            navMock.setVisibility(View.GONE);
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // navMock must already have layout parameters, that is, sit in a layout; editing them in
        // place has no effect until requestLayout runs.
        navMock.getLayoutParams().height = resources.getDimensionPixelSize(heightId);
        navMock.requestLayout();
    }
}
