/*
 * Keeps the PendingIntent flags in one place, so every caller gets the same set for its API level.
 */
package app.util;

import android.app.PendingIntent;
import android.os.Build;

public class PendingIntentFlags {
    /**
     * Flags for every PendingIntent of the app: the extras of a matching PendingIntent are
     * replaced. From API 23 it is also immutable, which API 31 requires to be stated and API 34
     * requires for the intents without a component that some callers pass.
     */
    public static int getFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the check; below that only
            // FLAG_UPDATE_CURRENT is returned.
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
