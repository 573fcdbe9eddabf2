/*
 * Starts store-related activities: a chooser that sends this app's store web link, or a package's
 * store page that falls back from the store app to the web page. Every start swallows
 * ActivityNotFoundException, so a device with no matching app just does nothing.
 */
package app.todolist.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Sharing the app's store link and opening its store page.
 */
public class ShareHelper {
    /**
     * The package name is appended as is, so the result is the web store page of that package.
     */
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the share sheet with a link to this app in the store.
     */
    public static void shareApp(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_URL + activity.getPackageName());
        try {
            // The chooser is shown even when the user has picked a default share target; its title
            // comes from the app's resources.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_title)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The store app's page of packageName, or the web page when no store app is installed.
     */
    public static void openInStore(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Pinning the package makes the start throw ActivityNotFoundException when that store
            // app is missing, which sends control to the web fallback rather than to some other
            // handler of the market: scheme.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void openAppPage(Activity activity, String packageName) {
        openInStore(activity, packageName);
    }
}
