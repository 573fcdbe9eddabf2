/*
 * Counts ad load, show and click actions for each network and ad format, stores them in
 * DrainageStore under string keys, and once a day sends the totals as Firebase Analytics events
 * before setting them back to zero. recordAdAction turns an adapter's type name into a counter key
 * and increments it. For "mp_media_ob" it also uses the ad's source and name. initReporting runs
 * at start-up: it sets the monkey flag and then calls checkDailyReset. On a new day,
 * checkDailyReset runs reportClickCounts and reportShowCounts, resets the adapter show and click
 * limits, and ends with reportBehaviorSummary. Every event passes through logEventWithParam into
 * logEvent, which checks the key when LogSettings.enabled is set and then hands the event to the
 * shared analytics instance.
 */
package ad.report

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import mediation.ad.adapter.IAdMediationAdapter
import mediation.ad.adapter.AdAdapterSettings
import app.todolist.util.DeviceUtils

/**
 * The instance holds only the whitespace pattern and the field separator. All counters live in
 * DrainageStore, so they do not depend on which instance reads them, although getInstance hands
 * out one shared object.
 */
class AdDataReportUtils {

    /**
     * Built on the first containsWhitespace call and reused after that.
     */
    private var pattern: Pattern? = null
    /**
     * Placed between every field of the behavior summary strings, so each value can be split on
     * "#".
     */
    private var separator = "#"

    /**
     * Sends one event that joins the ad's platform to the network tag from DeviceUtils, for
     * example "admob_" followed by that tag. Nothing is sent when getAdPlatform finds no platform.
     */
    fun reportAbnormalNetwork(ad: IAdMediationAdapter) {
        val platform = getAdPlatform(ad)
        // getAdPlatform returns an empty string for any type name it does not list, including
        // "mp_media_ob", so those ads stop here.
        if (TextUtils.isEmpty(platform)) {
            return
        }
        logEventWithParam("it_abnormal_net", "key_it_abnormal_net", platform + "_" + DeviceUtils.getNetworkTag())
    }

    /**
     * Sends three "ad_platform" events, one per network. Each carries its stored count appended to
     * a fixed prefix, such as "ad_admob_click_5", and that count is zeroed right after it is sent.
     */
    fun reportClickCounts() {
        // admob click
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_admob_click_" + DrainageStore.getInstance().getCounter("admob_click_num")
        )
        // Because the count is zeroed right after the send, the next report covers only what was
        // counted since this one.
        DrainageStore.getInstance().saveLong("admob_click_num", 0L)

        // fan click
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_fan_click_" + DrainageStore.getInstance().getCounter("fan_click_num")
        )
        DrainageStore.getInstance().saveLong("fan_click_num", 0L)

        // mopub click
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_mopub_click_" + DrainageStore.getInstance().getCounter("mopub_click_num")
        )
        DrainageStore.getInstance().saveLong("mopub_click_num", 0L)
    }

    /**
     * Reads all 27 counters (three networks times the native, interstitial and native banner
     * formats, times load, show and click). It sends one event per format plus a grand total, then
     * clears the counters through resetCounters.
     */
    fun reportBehaviorSummary() {
        val nativeClickCountAdmob = DrainageStore.getInstance().getCounter("admob_native_click_num")
        val interstitialClickCountAdmob = DrainageStore.getInstance().getCounter("admob_inter_click_num")
        val nativeBannerClickCountAdmob = DrainageStore.getInstance().getCounter("admob_native_banner_click_num")
        val nativeClickCountMopub = DrainageStore.getInstance().getCounter("mopub_native_click_num")
        val interstitialClickCountMopub = DrainageStore.getInstance().getCounter("mopub_inter_click_num")
        val nativeBannerClickCountMopub = DrainageStore.getInstance().getCounter("mopub_native_banner_click_num")
        val nativeClickCountFan = DrainageStore.getInstance().getCounter("fan_native_click_num")
        val interstitialClickCountFan = DrainageStore.getInstance().getCounter("fan_inter_click_num")
        val nativeBannerClickCountFan = DrainageStore.getInstance().getCounter("fan_native_banner_click_num")

        val nativeShowCountAdmob = DrainageStore.getInstance().getCounter("admob_native_show_num")
        val interstitialShowCountAdmob = DrainageStore.getInstance().getCounter("admob_inter_show_num")
        val nativeBannerShowCountAdmob = DrainageStore.getInstance().getCounter("admob_native_banner_show_num")
        val nativeShowCountMopub = DrainageStore.getInstance().getCounter("mopub_native_show_num")
        val interstitialShowCountMopub = DrainageStore.getInstance().getCounter("mopub_inter_show_num")
        val nativeBannerShowCountMopub = DrainageStore.getInstance().getCounter("mopub_native_banner_show_num")
        val nativeShowCountFan = DrainageStore.getInstance().getCounter("fan_native_show_num")
        val interstitialShowCountFan = DrainageStore.getInstance().getCounter("fan_inter_show_num")
        val nativeBannerShowCountFan = DrainageStore.getInstance().getCounter("fan_native_banner_show_num")

        val nativeLoadCountAdmob = DrainageStore.getInstance().getCounter("admob_native_load_num")
        val interstitialLoadCountAdmob = DrainageStore.getInstance().getCounter("admob_inter_load_num")
        val nativeBannerLoadCountAdmob = DrainageStore.getInstance().getCounter("admob_native_banner_load_num")
        val nativeLoadCountMopub = DrainageStore.getInstance().getCounter("mopub_native_load_num")
        val interstitialLoadCountMopub = DrainageStore.getInstance().getCounter("mopub_inter_load_num")
        val nativeBannerLoadCountMopub = DrainageStore.getInstance().getCounter("mopub_native_banner_load_num")
        val nativeLoadCountFan = DrainageStore.getInstance().getCounter("fan_native_load_num")
        val interstitialLoadCountFan = DrainageStore.getInstance().getCounter("fan_inter_load_num")
        val nativeBannerLoadCountFan = DrainageStore.getInstance().getCounter("fan_native_banner_load_num")

        // The interstitial totals are kept in variables because the total event below reuses them;
        // the native and native banner sums are computed inline.
        val totalLoadInterstitialCount = interstitialLoadCountAdmob + interstitialLoadCountMopub + interstitialLoadCountFan
        val totalShowInterstitialCount = interstitialShowCountAdmob + interstitialShowCountMopub + interstitialShowCountFan
        val totalClickInterstitialCount = interstitialClickCountAdmob + interstitialClickCountMopub + interstitialClickCountFan

        // The value holds a label, then total load, show and click, then the same three for F, A
        // and M in that order. With loads admob 2, mopub 1, fan 0, shows 1, 0, 0 and no clicks, it
        // reads "Interstitial_T#3#1#0#F#0#0#0#A#2#1#0#M#1#0#0".
        logEventWithParam(
                "it_ads_behavior_inter",
                "key_it_ads_behavior_inter",
                "Interstitial_T" + separator
                        + totalLoadInterstitialCount + separator
                        + totalShowInterstitialCount + separator
                        + totalClickInterstitialCount + separator

                        + "F" + separator + interstitialLoadCountFan + separator
                        + interstitialShowCountFan + separator
                        + interstitialClickCountFan + separator

                        + "A" + separator + interstitialLoadCountAdmob + separator
                        + interstitialShowCountAdmob + separator
                        + interstitialClickCountAdmob + separator

                        + "M" + separator + interstitialLoadCountMopub + separator
                        + interstitialShowCountMopub + separator
                        + interstitialClickCountMopub
        )

        // Same layout as the interstitial event, built from the plain native counters, with each
        // total summed inline.
        logEventWithParam(
                "it_ads_behavior_native",
                "key_it_ads_behavior_native",
                "Native_T" + separator
                        + (nativeLoadCountAdmob + nativeLoadCountMopub + nativeLoadCountFan) + separator
                        + (nativeShowCountAdmob + nativeShowCountMopub + nativeShowCountFan) + separator
                        + (nativeClickCountAdmob + nativeClickCountMopub + nativeClickCountFan) + separator

                        + "F" + separator + nativeLoadCountFan + separator
                        + nativeShowCountFan + separator
                        + nativeClickCountFan + separator

                        + "A" + separator + nativeLoadCountAdmob + separator
                        + nativeShowCountAdmob + separator
                        + nativeClickCountAdmob + separator

                        + "M" + separator + nativeLoadCountMopub + separator
                        + nativeShowCountMopub + separator
                        + nativeClickCountMopub
        )

        // Same layout again, built from the native banner counters and starting with the label
        // "Native_T".
        logEventWithParam(
                "it_ads_behavior_nativebanner",
                "key_it_ads_behavior_nativebanner",
                "Native_T" + separator
                        + (nativeBannerLoadCountAdmob + nativeBannerLoadCountMopub + nativeBannerLoadCountFan) + separator
                        + (nativeBannerShowCountAdmob + nativeBannerShowCountMopub + nativeBannerShowCountFan) + separator
                        + (nativeBannerClickCountAdmob + nativeBannerClickCountMopub + nativeBannerClickCountFan) + separator

                        + "F" + separator + nativeBannerLoadCountFan + separator
                        + nativeBannerShowCountFan + separator
                        + nativeBannerClickCountFan + separator

                        + "A" + separator + nativeBannerLoadCountAdmob + separator
                        + nativeBannerShowCountAdmob + separator
                        + nativeBannerClickCountAdmob + separator

                        + "M" + separator + nativeBannerLoadCountMopub + separator
                        + nativeBannerShowCountMopub + separator
                        + nativeBannerClickCountMopub
        )

        // Here each platform's load, show and click figure is the sum over all three formats. The
        // separators come before each field rather than after, but the result has the same
        // "#"-joined shape. For example, admob loads of 2 interstitial, 1 native and 0 native
        // banner give "A#3", followed by admob's show and click sums.
        logEventWithParam(
                "it_ads_behavior_total",
                "key_it_ads_behavior_total",
                "Total_T" + separator
                        + (totalLoadInterstitialCount + nativeLoadCountAdmob + nativeLoadCountMopub + nativeLoadCountFan
                        + nativeBannerLoadCountAdmob + nativeBannerLoadCountMopub + nativeBannerLoadCountFan) + separator
                        + (totalShowInterstitialCount + nativeShowCountAdmob + nativeShowCountMopub + nativeShowCountFan
                        + nativeBannerShowCountAdmob + nativeBannerShowCountMopub + nativeBannerShowCountFan) + separator
                        + (totalClickInterstitialCount + nativeClickCountAdmob + nativeClickCountMopub + nativeClickCountFan
                        + nativeBannerClickCountAdmob + nativeBannerClickCountMopub + nativeBannerClickCountFan) + separator

                        + "F"
                        + separator + (nativeBannerLoadCountFan + nativeLoadCountFan + interstitialLoadCountFan)
                        + separator + (nativeBannerShowCountFan + nativeShowCountFan + interstitialShowCountFan)
                        + separator + (nativeBannerClickCountFan + nativeClickCountFan + interstitialClickCountFan)

                        + separator + "A"
                        + separator + (nativeBannerLoadCountAdmob + nativeLoadCountAdmob + interstitialLoadCountAdmob)
                        + separator + (nativeBannerShowCountAdmob + nativeShowCountAdmob + interstitialShowCountAdmob)
                        + separator + (nativeBannerClickCountAdmob + nativeClickCountAdmob + interstitialClickCountAdmob)

                        + separator + "M"
                        + separator + (nativeBannerLoadCountMopub + nativeLoadCountMopub + interstitialLoadCountMopub)
                        + separator + (nativeBannerShowCountMopub + nativeShowCountMopub + interstitialShowCountMopub)
                        + separator + (nativeBannerClickCountMopub + nativeClickCountMopub + interstitialClickCountMopub)
        )

        // Clearing only after all four events are sent means every event is built from the same
        // counts; clearing earlier would send zeros.
        resetCounters()
    }

    /**
     * Sends the ad name joined to the interval with an underscore, so a name "x" and an interval
     * of 1200 give "x_1200". The interval is sent in whatever unit the caller passes.
     */
    fun logAdClickInterval(ad: IAdMediationAdapter, interval: Long) {
        logEventWithParam(
                "it_adclick_interval6",
                "key_it_adclick_interval",
                ad.getAdName() + "_" + interval
        )
    }

    /**
     * Sets every counter that reportBehaviorSummary reads back to zero. A key added to
     * recordAdAction must also be added here and to the summary, or it will keep growing or never
     * be reported.
     */
    fun resetCounters() {
        // admob click
        DrainageStore.getInstance().saveLong("admob_native_click_num", 0L)
        DrainageStore.getInstance().saveLong("admob_inter_click_num", 0L)
        DrainageStore.getInstance().saveLong("admob_native_banner_click_num", 0L)
        // mopub click
        DrainageStore.getInstance().saveLong("mopub_native_click_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_inter_click_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_native_banner_click_num", 0L)
        // fan click
        DrainageStore.getInstance().saveLong("fan_native_click_num", 0L)
        DrainageStore.getInstance().saveLong("fan_inter_click_num", 0L)
        DrainageStore.getInstance().saveLong("fan_native_banner_click_num", 0L)


        // admob show
        DrainageStore.getInstance().saveLong("admob_native_show_num", 0L)
        DrainageStore.getInstance().saveLong("admob_inter_show_num", 0L)
        DrainageStore.getInstance().saveLong("admob_native_banner_show_num", 0L)
        // mopub show
        DrainageStore.getInstance().saveLong("mopub_native_show_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_inter_show_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_native_banner_show_num", 0L)
        // fan show
        DrainageStore.getInstance().saveLong("fan_native_show_num", 0L)
        DrainageStore.getInstance().saveLong("fan_inter_show_num", 0L)
        DrainageStore.getInstance().saveLong("fan_native_banner_show_num", 0L)


        // admob load
        DrainageStore.getInstance().saveLong("admob_native_load_num", 0L)
        DrainageStore.getInstance().saveLong("admob_inter_load_num", 0L)
        DrainageStore.getInstance().saveLong("admob_native_banner_load_num", 0L)
        // mopub load
        DrainageStore.getInstance().saveLong("mopub_native_load_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_inter_load_num", 0L)
        DrainageStore.getInstance().saveLong("mopub_native_banner_load_num", 0L)
        // fan load
        DrainageStore.getInstance().saveLong("fan_native_load_num", 0L)
        DrainageStore.getInstance().saveLong("fan_inter_load_num", 0L)
        DrainageStore.getInstance().saveLong("fan_native_banner_load_num", 0L)
    }

    /**
     * Action tags 2, 3 and 4 count a load, a show and a click. Any other tag, any type name not
     * listed below, or "drainage" changes no counter.
     */
    fun recordAdAction(
            ad: IAdMediationAdapter, actionTag: Int
    ) {
        // A "mp_media_ob" type is rewritten from the ad's source so it lands in a per-network
        // branch below. If its source is none of the three networks, it keeps its name and matches
        // no branch; any other type name is used unchanged.
        var typeName = ad.getTypeName()
        if (typeName == "mp_media_ob") {
            if (ad.getAdSource() == IAdMediationAdapter.AdSource.fb) {
                // For a fb source, the ad name decides the format: a name containing "banner"
                // becomes "fb_media_native_banner", and any other name becomes "fb_media".
                typeName = if (ad.getAdName().contains("banner")) {
                    "fb_media_native_banner"
                } else {
                    "fb_media"
                }
            } else if (ad.getAdSource() == IAdMediationAdapter.AdSource.mopub) {
                typeName = "mp_media"
            } else if (ad.getAdSource() == IAdMediationAdapter.AdSource.admob) {
                typeName = "adm_media"
            }
        }

        // Counter keys follow network_format_action_num. For example, an
        // "adm_media_interstitial_h" ad with tag 3 increments "admob_inter_show_num".
        when (typeName) {
            "drainage" -> {
            }
            "adm_media_interstitial",
            "adm_media_interstitial_h",
            "adm_media_interstitial_m" -> {
                when (actionTag) {
                    2 -> DrainageStore.getInstance().incrementCounter("admob_inter_load_num")
                    3 -> DrainageStore.getInstance().incrementCounter("admob_inter_show_num")
                    4 -> DrainageStore.getInstance().incrementCounter("admob_inter_click_num")
                }
            }
            "mp_media_interstitial" -> {
                when (actionTag) {
                    2 -> DrainageStore.getInstance().incrementCounter("mopub_inter_load_num")
                    3 -> DrainageStore.getInstance().incrementCounter("mopub_inter_show_num")
                    4 -> DrainageStore.getInstance().incrementCounter("mopub_inter_click_num")
                }
            }
            "fb_media_interstitial" -> {
                when (actionTag) {
                    2 -> DrainageStore.getInstance().incrementCounter("fan_inter_load_num")
                    3 -> DrainageStore.getInstance().incrementCounter("fan_inter_show_num")
                    4 -> DrainageStore.getInstance().incrementCounter("fan_inter_click_num")
                }
            }
            "adm_media",
            "adm_media_h",
            "adm_media_m" -> {
                // Native admob types are split by ad name: a name containing "banner" goes to the
                // native banner counters, and any other name goes to the plain native ones.
                when {
                    ad.getAdName().contains("banner") -> {
                        when (actionTag) {
                            2 -> DrainageStore.getInstance().incrementCounter("admob_native_banner_load_num")
                            3 -> DrainageStore.getInstance().incrementCounter("admob_native_banner_show_num")
                            4 -> DrainageStore.getInstance().incrementCounter("admob_native_banner_click_num")
                        }
                    }
                    else -> {
                        when (actionTag) {
                            2 -> DrainageStore.getInstance().incrementCounter("admob_native_load_num")
                            3 -> DrainageStore.getInstance().incrementCounter("admob_native_show_num")
                            4 -> DrainageStore.getInstance().incrementCounter("admob_native_click_num")
                        }
                    }
                }
            }
            "mp_media" -> {
                // The same name-based split as the admob branch, for "mp_media" ads.
                when {
                    ad.getAdName().contains("banner") -> {
                        when (actionTag) {
                            2 -> DrainageStore.getInstance().incrementCounter("mopub_native_banner_load_num")
                            3 -> DrainageStore.getInstance().incrementCounter("mopub_native_banner_show_num")
                            4 -> DrainageStore.getInstance().incrementCounter("mopub_native_banner_click_num")
                        }
                    }
                    else -> {
                        when (actionTag) {
                            2 -> DrainageStore.getInstance().incrementCounter("mopub_native_load_num")
                            3 -> DrainageStore.getInstance().incrementCounter("mopub_native_show_num")
                            4 -> DrainageStore.getInstance().incrementCounter("mopub_native_click_num")
                        }
                    }
                }
            }
            "fb_media_native_banner" -> {
                // The fb branches need no name check, because the type name, whether set by the
                // adapter or by the rewrite above, already separates native banner from plain
                // native.
                when (actionTag) {
                    2 -> DrainageStore.getInstance().incrementCounter("fan_native_banner_load_num")
                    3 -> DrainageStore.getInstance().incrementCounter("fan_native_banner_show_num")
                    4 -> DrainageStore.getInstance().incrementCounter("fan_native_banner_click_num")
                }
            }
            "fb_media" -> {
                when (actionTag) {
                    2 -> DrainageStore.getInstance().incrementCounter("fan_native_load_num")
                    3 -> DrainageStore.getInstance().incrementCounter("fan_native_show_num")
                    4 -> DrainageStore.getInstance().incrementCounter("fan_native_click_num")
                }
            }
        }
    }

    /**
     * Works like reportClickCounts for the "show_num" keys: each count is sent as, for example,
     * "ad_fan_show_3" and then zeroed.
     */
    fun reportShowCounts() {
        // admob show
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_admob_show_" + DrainageStore.getInstance().getCounter("admob_show_num")
        )
        DrainageStore.getInstance().saveLong("admob_show_num", 0L)

        // fan show
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_fan_show_" + DrainageStore.getInstance().getCounter("fan_show_num")
        )
        DrainageStore.getInstance().saveLong("fan_show_num", 0L)

        // mopub show
        logEventWithParam(
                "ad_platform",
                "ad_platform_action_number",
                "ad_mopub_show_" + DrainageStore.getInstance().getCounter("mopub_show_num")
        )
        DrainageStore.getInstance().saveLong("mopub_show_num", 0L)
    }

    /**
     * Maps the adapter's raw type name to "admob", "fan" or "mopub". The "mp_media_ob" rewrite in
     * recordAdAction is not applied here, so that type yields an empty string.
     */
    fun getAdPlatform(ad: IAdMediationAdapter): String {
        return when (ad.getTypeName()) {
            "adm_media",
            "adm_media_interstitial",
            "adm_media_banner",
            "adm_media_h",
            "adm_media_interstitial_h",
            "adm_media_m",
            "adm_media_interstitial_m" ->
                "admob"
            "fb_media_interstitial",
            "fb_media",
            "fb_media_native_banner",
            "fb_media_reward",
            "fb_banner" ->
                "fan"
            "mp_media",
            "mp_media_interstitial",
            "mp_media_reward" ,
            "mp_banner" ->
                "mopub"
            else -> ""
        }
    }

    /**
     * With no stored date, it only stores today. On a later call with a different date, it sends
     * the day's reports and resets the limits before storing the new date. On the same date, it
     * only rewrites the stored date.
     */
    fun checkDailyReset() {
        val today = getTodayDate()
        if (!TextUtils.isEmpty(DrainageStore.getInstance().getReportDate())) {
            // Dates are "MM:dd" strings compared as text, so a stored "03:14" against today's
            // "03:15" counts as a new day.
            if (!DrainageStore.getInstance().getReportDate().equals(today)) {
                reportClickCounts()
                reportShowCounts()
                // The show and click limits are reset once per day change, together with the
                // reports.
                AdAdapterSettings.resetShowLimit(false)
                AdAdapterSettings.resetClickLimit(false)
                // Runs last, so its reset of the per-format counters comes after the other two
                // reports. Those reports read different keys, so their order relative to each
                // other does not change what is sent.
                reportBehaviorSummary()
            }
        }
        // Written on every call, so the next comparison is always against the date of the latest
        // call.
        DrainageStore.getInstance().setReportDate(getInstance().getTodayDate())
    }

    /**
     * A monkey-test run stores the monkey flag as true. Other runs copy the stored flag into
     * AdAdapterSettings. Nothing here ever sets the stored flag back to false, so once it is set,
     * later runs stay in monkey mode.
     */
    fun initReporting() {
        if (DeviceUtils.isMonkeyTest()) {
            logEvent("it_monkey")
            AdAdapterSettings.monkeyMode = true
            DrainageStore.getInstance().setMonkey(true)
        } else {
            AdAdapterSettings.monkeyMode = DrainageStore.getInstance().isMonkey
        }

        // The test-mode event is checked separately from the monkey check, so one run can send
        // both "it_monkey" and "it_test".
        if (DeviceUtils.isTestMode()) {
            logEvent("it_test")
        }

        // Runs after the monkey flag is set, so AdAdapterSettings.monkeyMode is already in place
        // when the limits are reset.
        checkDailyReset()
    }

    /**
     * Check String Contain WhiteSpace.
     */
    fun containsWhitespace(inputStr: String): Boolean {
        // Compiles "\\s+" once. find() returns true if any whitespace character appears anywhere
        // in the string, so "ad click" matches but "ad_click" does not.
        if (null == pattern) {
            pattern = Pattern.compile("\\s+")
        }

        return pattern!!.matcher(inputStr).find()
    }

    fun getTodayDate(): String {
        // Month and day only, joined by a colon, for example "03:15". It uses the default locale
        // and time zone.
        val df = SimpleDateFormat("MM:dd")
        val date = Date(System.currentTimeMillis())
        return df.format(date)
    }

    /**
     * Sends an event with no parameters; logEvent replaces the missing bundle with an empty one.
     */
    fun logEventByKey(key: String) {
        logEvent(key)
    }

    fun logEvent(key: String,  bundle: Bundle? = null) {
        // The key checks and console output run only when LogSettings.enabled is set; the event is
        // sent to analytics either way.
        if (LogSettings.enabled) {
            // A key containing whitespace throws instead of being sent, so a bad key shows up at
            // once in a build with logging enabled.
            if (containsWhitespace(key)) {
                throw RuntimeException("event key can not contain space character! key = \"$key\"")
            }

            // Keys of 40 characters or more are rejected, so 39 is the longest accepted length.
            if (key.length >= 40) {
                throw RuntimeException("event key limit in 40 characters! key = \"$key\"")
            }
            if(bundle != null) {
                Log.e("AdDataReportUtils", "$key :: " + bundle.toString())
            } else {
                Log.e("AdDataReportUtils", "$key")
            }
        }
        // A null bundle is replaced with an empty Bundle before the call, so analytics always
        // receives a non-null bundle.
        analytics.logEvent(key, bundle?: Bundle())
    }

    /**
     * Wraps a single string parameter into a new Bundle. Every report in this class goes through
     * here.
     */
    fun logEventWithParam(key: String, paramKey: String, paramValue: String) {
        val bundle = Bundle()
        bundle.putString(paramKey, paramValue)
        logEvent(key, bundle)
    }

    companion object {

        /**
         * This is created when the companion is first used. AdAdapterSettings.getAppContext() must
         * already return a context by the time getInstance() is first called.
         */
        private val analytics = FirebaseAnalytics.getInstance(AdAdapterSettings.getAppContext())

        /**
         * Held in a volatile field. getInstance creates it on the first call that finds it null
         * and returns that same object afterwards; checkDailyReset also reads through it.
         */
        @Volatile
        private var instance: AdDataReportUtils? = null

        @JvmStatic
        fun getInstance(): AdDataReportUtils {
            if (instance == null) {
                instance = AdDataReportUtils()
            }
            return instance!!
        }
    }
}
