package app.todolist.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.NetworkInfo;
import android.provider.Settings;

import app.AppContextHolder;

public class DeviceUtils {

    /** True while a monkey (UI exerciser) drives the device. */
    public static boolean isMonkeyTest() {
        return ActivityManager.isUserAMonkey();
    }

    /** True on a Firebase Test Lab device, which sets the system setting "firebase.test.lab". */
    public static boolean isTestMode() {
        Context context = AppContextHolder.getContext();
        return context != null
                && "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    /** The kind of the active network for ad reports: "wifi", "mobile", another type name, or "none". */
    public static String getNetworkTag() {
        Context context = AppContextHolder.getContext();
        NetworkInfo info = context == null ? null : NetworkUtils.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String type = info.getTypeName();
        return type == null ? "unknown" : type.toLowerCase(java.util.Locale.ROOT);
    }

    public static int getMobileCountryCode(Context context) {
        return context.getResources().getConfiguration().mcc;
    }
}
