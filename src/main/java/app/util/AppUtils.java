/*
 * Static helpers over PackageManager, the system Resources and activity starts. The version
 * getters share getPackageInfo, which turns a null context or any lookup error into null. The
 * launch and link methods share startSafely, which returns false instead of throwing. openMarket
 * uses that result to fall back from the market: scheme to the web store page. Every start adds
 * FLAG_ACTIVITY_NEW_TASK, so a context that is not an Activity works.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Facts about this app and the device (version, locale, country), and opening other apps, the
 * store page or a link.
 */
public class AppUtils {

    /**
     * The installed version code, or 0 when it cannot be read.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0L;
        }
        // getLongVersionCode appeared in API 28 and also carries the major part; earlier releases
        // only have the int versionCode field.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The installed version name, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The catch covers NameNotFoundException and any other failure, so the callers see
            // only null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The locale of the device, whatever language the app itself was switched to.
     */
    public static Locale getSystemLocale() {
        if (Build.VERSION.SDK_INT >= 24) {
            // Resources.getSystem ignores the app's own configuration, so a language switch inside
            // the app does not change this. From API 24 the first entry of the preferred list is
            // used.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * The device's country code, upper case (e.g. "US"); "" when the locale has none.
     */
    public static String getCountryCode() {
        String country = getSystemLocale().getCountry();
        // Locale.ROOT keeps upper-casing stable in locales with special case rules, such as
        // Turkish.
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // On API 30 and later, a package the app is not allowed to see also reads as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // The result is null when the package is missing or has no launcher activity, and then
        // nothing happens. Unlike isAppInstalled, context must not be null here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSafely(context, intent);
        }
    }

    /**
     * The store page of packageName; the ad unit goes along as the install referrer.
     */
    public static void openMarket(Context context, String packageName, String adUnitId) {
        // For example, package "a.b" with ad unit "u/1" gives
        // "id=a.b&referrer=utm_source%3Du%2F1". The '=' inside the referrer is pre-escaped so the
        // store keeps it as a single referrer value.
        String query = "id=" + packageName
                + (TextUtils.isEmpty(adUnitId) ? "" : "&referrer=utm_source%3D" + Uri.encode(adUnitId));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!startSafely(context, intent)) {
            // The same query is reused, so the web page receives the same referrer.
            openLink(context, "https://play.google.com/store/apps/details?" + query);
        }
    }

    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    private static boolean startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
