/*
 * Takes the flags for a PendingIntent factory: e.g. FLAG_UPDATE_CURRENT becomes
 * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE from API 23 and is returned unchanged below it.
 */
package intentflags;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Adds FLAG_IMMUTABLE to PendingIntent flags where the platform has it (API 23 on).
 */
public class PendingFlags {
    public static int apply(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
