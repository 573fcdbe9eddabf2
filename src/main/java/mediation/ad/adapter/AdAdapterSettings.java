/*
 * Static holder for the app's ad state. init stores the context, mediation flag, slot callbacks
 * and placement, marks the class initialized, and reports completion on the main thread.
 * shouldLoad combines the caller's condition with isAdSlotEnabled and a minimum gap measured from
 * lastShowRealtime. The reset methods restart the show gap and the click counts. Most state is
 * static, and the singleton instance adds only getPrefix. init must run before shouldLoad can
 * answer true.
 */
package mediation.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import ad.report.AdConfig;
import ad.report.AdConfigItem;
import ad.report.AdPlacement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ad settings of the app: the slot callbacks given at init, the native layouts per slot and the
 * show/click bookkeeping. Stand-in for the ad networks: no network SDK is started here and no ad
 * is ever loaded, so getAdapter answers null and every screen runs without ads.
 */
public class AdAdapterSettings {

    /**
     * Set by init from the activity and null until then.
     */
    public static Context appContext;
    /** Adapter keywords an AdPlacement may use. */
    public static final Set<String> adapterKeys = new HashSet<>(Arrays.asList(
            "adm_media", "adm_media_h", "adm_media_m", "adm_media_banner", "adm_media_interstitial",
            "adm_media_interstitial_h", "adm_media_interstitial_m", "fb_media", "fb_media_interstitial",
            "fb_media_native_banner", "fb_banner", "drainage"));
    /** SystemClock.elapsedRealtime() of the last show that counts for the interval. */
    public static long lastShowRealtime;
    /** Set by the ad reporter when a monkey (UI exerciser) drives the device. */
    public static boolean monkeyMode;

    private static final AdAdapterSettings INSTANCE = new AdAdapterSettings();
    /**
     * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * nativeConfigs and clickCounts are plain HashMaps, guarded by the class lock because every
     * method that touches them is static synchronized.
     */
    private static final Map<String, AdConfig> nativeConfigs = new HashMap<>();
    private static final Map<String, Integer> clickCounts = new HashMap<>();

    private static volatile boolean initialized;
    private static boolean mediationMode;
    private static boolean autoLoad;
    private static boolean debugMode;
    private static AdSettingsCallbacks callbacks;
    private static AdPlacement placement;

    /** What the app decides per slot. */
    public interface AdSettingsCallbacks {
        boolean isSpecialPlacement(String placement);

        boolean isHomeInterstitial(String placement);

        boolean isHomeNativeBanner(String placement);

        boolean shouldShowAd(String placement);

        /** Minimum time between two shows of the slot, in milliseconds. */
        long getIntervalTime(String placement);

        List<AdConfigItem> getAdConfigs(String placement);
    }

    /** Told once init has finished, with the source that was set up. */
    public interface InitListener {
        void onInitComplete(IAdMediationAdapter.AdSource source, boolean isAdmob);
    }

    /** Preloads one slot. */
    public static class AdLoader {
        public final String slot;

        public AdLoader(String slot) {
            this.slot = slot;
        }

        /** No ad network is served, so there is nothing to fetch. */
        public void preLoadAd(Context context) {
        }
    }

    public static AdAdapterSettings getInstance() {
        return INSTANCE;
    }

    /** Prefix of the per-ad keys kept on this device. */
    public String getPrefix() {
        // The prefix is "am_" only when mediation mode is on and the placement has admob media;
        // otherwise the keys have no prefix.
        return useAmPrefix() ? "am_" : "";
    }

    public static void init(boolean mediation, AdSettingsCallbacks settingsCallbacks, Activity activity, AdPlacement adPlacement, InitListener listener) {
        // activity must be non-null. Only its application context is kept, so the activity itself
        // is not retained.
        appContext = activity.getApplicationContext();
        mediationMode = mediation;
        callbacks = settingsCallbacks;
        placement = adPlacement;
        // The volatile flag is written after the other fields, so a thread that reads it as true
        // also sees the values stored above.
        initialized = true;
        if (listener != null) {
            // Completion is posted rather than called directly, so the listener runs on the main
            // thread after init returns. It always receives admob and false.
            mainHandler.post(() -> listener.onInitComplete(IAdMediationAdapter.AdSource.admob, false));
        }
    }

    /** Called when the remote ad config changed; the slot configs are read from the callbacks on each use. */
    public static void init() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isMediationMode() {
        return mediationMode;
    }

    public static boolean isAdmob() {
        // A null placement (before init) counts as having no admob media.
        return placement != null && placement.hasAdmMedia();
    }

    public static boolean useAmPrefix() {
        return isMediationMode() && isAdmob();
    }

    public static void setAutoLoad(boolean enable) {
        autoLoad = enable;
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static synchronized void addNativeAdConfig(String slot, AdConfig config) {
        // A second config for the same slot replaces the first.
        nativeConfigs.put(slot, config);
    }

    public static synchronized AdConfig getNativeConfig(String slot) {
        return nativeConfigs.get(slot);
    }

    /**
     * A slot is on when the remote config lists at least one source for it; without callbacks or
     * config the given default holds.
     */
    public static boolean isAdSlotEnabled(String slot, boolean defaultValue) {
        if (callbacks == null) {
            return defaultValue;
        }
        // An empty list turns the slot off, while a null list falls back to defaultValue. For
        // example, getAdConfigs returning [] gives false even when the default is true.
        List<AdConfigItem> configs = callbacks.getAdConfigs(slot);
        return configs == null ? defaultValue : !configs.isEmpty();
    }

    /**
     * condition is the caller's own rule (counts, age); the slot must also be on and its minimum
     * interval since the last counted show must have passed.
     */
    public static boolean shouldLoad(String slot, boolean condition) {
        // Nothing loads before init or when the caller's condition is false. A slot whose
        // callbacks return a null config counts as enabled here.
        if (!condition || !initialized || !isAdSlotEnabled(slot, true)) {
            return false;
        }
        // Without callbacks the interval is 0, so only the checks above apply.
        long interval = callbacks != null ? callbacks.getIntervalTime(slot) : 0;
        // lastShowRealtime <= 0 means no counted show since start or the last reset. For example,
        // with a 30000 ms interval and the last show at 100000, a call at 125000 is 25000 ms later
        // and too soon, while at 130000 it loads. elapsedRealtime is not moved by wall-clock
        // changes.
        return lastShowRealtime <= 0 || SystemClock.elapsedRealtime() - lastShowRealtime >= interval;
    }

    public static AdLoader getAdLoader(String slot, Context context) {
        return new AdLoader(slot);
    }

    /** No ad is ever loaded by the stand-in. */
    public static IAdMediationAdapter getAdapter(Context context, Object listener, Object config, String slot) {
        return null;
    }

    /** Shows of the home interstitial and of slots with an interval count for the interval. */
    public static boolean shouldRecordShowTime(String slot) {
        // With no callbacks no show counts. A slot with interval 0 that is not the home
        // interstitial does not count either.
        return callbacks != null && (callbacks.isHomeInterstitial(slot) || callbacks.getIntervalTime(slot) > 0);
    }

    /** A new day: the wait since the last counted show starts over, unless keepLastShow. */
    public static void resetShowLimit(boolean keepLastShow) {
        if (!keepLastShow) {
            // Zero makes shouldLoad's first check pass, so the next load needs no wait.
            lastShowRealtime = 0;
        }
    }

    /** A new day: the click counts start over, unless keepCounts. */
    public static synchronized void resetClickLimit(boolean keepCounts) {
        if (!keepCounts) {
            clickCounts.clear();
        }
    }

    public static synchronized void recordClick(IAdMediationAdapter adapter) {
        // Counts are keyed by the adapter's ad name, so adapters that share a name share one
        // count; a first click stores 1.
        String name = adapter.getAdName();
        Integer count = clickCounts.get(name);
        clickCounts.put(name, count == null ? 1 : count + 1);
    }
}
