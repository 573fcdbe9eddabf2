/*
 * Checks the calendar read permission and only logs when it is missing. It never asks for the
 * permission and returns nothing, so callers cannot learn the result from it.
 */
package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class CalendarPermissions {

    /**
     * Logs a warning when READ_CALENDAR is not granted; reading events then gives nothing.
     */
    public static void checkPermissions(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Log.w("CalendarPermissions", "READ_CALENDAR is not granted");
        }
    }
}
