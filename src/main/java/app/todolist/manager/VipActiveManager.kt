/*
 * Maps promotion campaign names to a screen class, start and end instants, a notification icon and
 * notification text, and works out when the next campaign notification should fire. Every lookup
 * matches the same name string with ==, and an unknown name falls through to null, 0 or -1.
 * getNextNotiTime passes each campaign's window instants to pickWindowTime, which stores the
 * current window number in PreferenceStore and then checks whether that window was already shown.
 * getNotiContent takes a notification index of 1, 2 or 3, the same values the scheduling code
 * stores. All instants come from toMillis, so they depend on the device's default time zone.
 */
package app.todolist.manager

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import app.todolist.activity.VipActiveActivityAutumn
import app.todolist.activity.VipActiveActivityBlackFriday
import app.todolist.activity.VipActiveActivityChristmas
import app.todolist.activity.VipActiveActivityEaster
import app.todolist.activity.VipActiveActivityMidYear
import app.todolist.activity.VipActiveActivityMidyear23
import app.todolist.activity.VipActiveActivityNewyear
import app.todolist.activity.VipActiveActivitySpring
import app.todolist.activity.VipActiveActivityThanksgiving
import app.todolist.activity.VipBaseActivity
import app.todolist.util.PreferenceStore
import app.util.StringUtils.getString
import app.todolist.util.DateUtils
import todolist.futuredynamicapps.dailyplanner.todo.reminders.R
import java.util.Calendar
import java.util.Date

/**
 * Holds no mutable fields of its own; the only cached state is the lazy activeInfoList, while
 * per-campaign notification progress lives in PreferenceStore.
 */
object VipActiveManager {

    /**
     * Linear scan of activeInfoList by exact name. It returns null for any name not in the list,
     * including names that getActivityClass or getEndTime do recognise.
     */
    @JvmStatic
    fun findActiveInfo(activeName: String): ActiveInfo? {
        for (activeInfo in activeInfoList) {
            if (activeName == activeInfo.activeName) return activeInfo
        }
        return null
    }

    /**
     * Returns the screen class for a campaign name, or null for any other name, so callers must
     * handle null before starting a screen.
     */
    @JvmStatic
    fun getActivityClass(activeName: String): Class<out VipBaseActivity>? {
        if ("midyear23" == activeName) {
            return VipActiveActivityMidyear23::class.java
        } else if ("spring" == activeName) {
            return VipActiveActivitySpring::class.java
        } else if ("autumn" == activeName) {
            return VipActiveActivityAutumn::class.java
        } else if ("midyear" == activeName) {
            return VipActiveActivityMidYear::class.java
        } else if ("blackfriday22" == activeName) {
            return VipActiveActivityBlackFriday::class.java
        } else if ("thanksgiving22" == activeName) {
            return VipActiveActivityThanksgiving::class.java
        } else if ("christmas22" == activeName) {
            return VipActiveActivityChristmas::class.java
        } else if ("newyear22" == activeName) {
            return VipActiveActivityNewyear::class.java
        } else if ("easter" == activeName) {
            return VipActiveActivityEaster::class.java
        }

        return null
    }

    /**
     * Instants come from toMillis, whose month argument is zero-based as in Calendar, so a month
     * argument of 0 is the first month of the year.
     */
    @JvmStatic
    fun getEndTime(activeName: String): Long {
        if ("midyear23" == activeName) {
            return toMillis(2023, 6, 20, 23, 59, 59)
        } else if ("spring" == activeName) {
            return toMillis(2023, 3, 11, 23, 59, 59)
        } else if ("autumn" == activeName) {
            return toMillis(2022, 10, 1, 0, 0, 1)
        } else if ("midyear" == activeName) {
            return toMillis(2022, 7, 8, 1, 0, 0)
        } else if ("christmas22" == activeName) {
            return toMillis(2022, 11, 26, 0, 0, 1)
        } else if ("newyear22" == activeName) {
            return toMillis(2023, 0, 8, 0, 0, 1)
        } else if ("blackfriday22" == activeName) {
            return toMillis(2022, 10, 29, 23, 59, 59)
        } else if ("thanksgiving22" == activeName) {
            return toMillis(2022, 10, 24, 23, 59, 59)
        } else if ("easter" == activeName) {
            return toMillis(2022, 3, 23, 1, 0, 0)
        }

        // A return of 0 means the name is unknown; because 0 is the epoch, any comparison with the
        // current time treats an unknown campaign as already ended.
        return 0
    }

    /**
     * Built once on first access and then shared. It holds a single entry, so findActiveInfo and
     * loadActiveBitmap only ever match "midyear23".
     */
    @JvmStatic
    val activeInfoList: ArrayList<ActiveInfo> by lazy {
        val list = ArrayList<ActiveInfo>()
        list.add(
            ActiveInfo.Builder("midyear23")
                .withTitleRes(R.string.vip_title_midyear)
                .withIconRes(R.drawable.vip_loyal_ic_noti_midyear23)
                .withBannerRes(R.drawable.pro_ic_midyear23_drawer)
                .build()
        )

        list
    }

    /**
     * Returns null when no entry has this name or when the matching entry has no icon.
     */
    @JvmStatic
    fun loadActiveBitmap(context: Context, notiType: String): Bitmap? {
        val list = activeInfoList
        for (activeInfo in list) {
            // An iconRes of 0 is the default from ActiveInfo, meaning no icon was set, so it is
            // skipped rather than passed to the loader.
            if (activeInfo.activeName == notiType && activeInfo.iconRes != 0) {
                return BitmapLoader.getInstance().loadDrawableBitmap(context, activeInfo.iconRes)
            }
        }
        return null
    }

    /**
     * Windows come in [start, end) pairs. Returns the next start if it lies ahead,
     * 0 while inside a window, and -1 once all windows passed or the current one was already shown.
     */
    fun pickWindowTime(nowTime: Long, activeName: String, vararg windows: Long): Long {
        // index walks the flat array two slots at a time, while windowIndex counts windows from 1
        // and becomes the stored notification index.
        var index = 0
        var windowIndex = 1
        // Trace with windows a<b<c<d: if now<a it stores 1 and returns a; if a<=now<b it stores 1
        // and returns 0; if b<=now<c it stores 2 and returns c; once now>=d the loop ends and the
        // result is -1.
        while (index < windows.size) {
            if (nowTime < windows[index]) {
                // The index must be stored before isNotified runs, because isNotified reads this
                // stored index to pick which window's shown flag to check.
                PreferenceStore.setVsNotiIndex(activeName, windowIndex)
                if (isNotified(activeName)) return -1

                return windows[index]
            } else if (nowTime < windows[index + 1]) {
                PreferenceStore.setVsNotiIndex(activeName, windowIndex)
                if (isNotified(activeName)) return -1

                return 0
            }
            // Reached only when nowTime is past the end of this window, so the next pair is tried.
            windowIndex++
            index += 2
        }
        return -1
    }

    /**
     * Returns an absolute instant to notify at, 0 to notify now, or -1 for no notification. Named
     * campaigns ignore endTime and use fixed windows.
     */
    @JvmStatic
    fun getNextNotiTime(endTime: Long, notiType: String): Long {
        val now = System.currentTimeMillis()
        if (notiType == "blackfriday22") {
            return pickWindowTime(now, notiType,
                toMillis(2022, 10, 25, 13, 30, 0), toMillis(2022, 10, 25, 21, 30, 0),
                toMillis(2022, 10, 28, 11, 0, 0), toMillis(2022, 10, 28, 21, 0, 0),
                toMillis(2022, 10, 29, 12, 0, 0), toMillis(2022, 10, 29, 21, 0, 0)
            )
        } else if (notiType == "thanksgiving22") {
            return pickWindowTime(now, notiType,
                toMillis(2022, 10, 17, 13, 30, 0), toMillis(2022, 10, 17, 21, 30, 0),
                toMillis(2022, 10, 21, 13, 30, 0), toMillis(2022, 10, 21, 21, 30, 0),
                toMillis(2022, 10, 24, 12, 30, 0), toMillis(2022, 10, 24, 21, 30, 0)
            )
        } else if (notiType == "christmas22") {
            return pickWindowTime(now, notiType,
                toMillis(2022, 11, 25, 12, 0, 0), toMillis(2022, 11, 25, 21, 0, 0),
            )
        } else if (notiType == "easter") {
            return pickWindowTime(now, notiType,
                toMillis(2022, 3, 12, 11, 15, 0), toMillis(2022, 3, 12, 17, 0, 0),
                toMillis(2022, 3, 17, 10, 10, 0), toMillis(2022, 3, 17, 19, 0, 0),
                toMillis(2022, 3, 22, 10, 30, 0), toMillis(2022, 3, 22, 21, 0, 0)
            )
        } else if (notiType == "midyear") {
            return pickWindowTime(now, notiType,
                toMillis(2022, 7, 1, 11, 15, 0), toMillis(2022, 7, 1, 17, 0, 0),
                toMillis(2022, 7, 4, 10, 10, 0), toMillis(2022, 7, 4, 19, 0, 0),
                toMillis(2022, 7, 7, 10, 30, 0), toMillis(2022, 7, 7, 21, 0, 0)
            )
        } else if (notiType == "autumn") {
            // A single window that opens 12 days before the campaign end and closes at the end.
            return pickWindowTime(now, notiType, getEndTime(
                "autumn") - DateUtils.daysToMillis(12), getEndTime("autumn")
            )
        } else if (notiType == "newyear22") {
            return pickWindowTime(now, notiType,
                toMillis(2023, 0, 7, 12, 0, 0), toMillis(2023, 0, 7, 21, 30, 0),
            )
        } else if (notiType == "spring") {
            return pickWindowTime(now, notiType,
                toMillis(2023, 2, 31, 11, 15, 0), toMillis(2023, 2, 31, 17, 0, 0),
                toMillis(2023, 3, 5, 10, 10, 0), toMillis(2023, 3, 5, 19, 0, 0),
                toMillis(2023, 3, 11, 10, 30, 0), toMillis(2023, 3, 11, 21, 0, 0)
            )
        } else if (notiType == "midyear23") {
            return pickWindowTime(now, notiType,
                toMillis(2023, 6, 4, 11, 15, 0), toMillis(2023, 6, 4, 17, 0, 0),
                toMillis(2023, 6, 12, 10, 10, 0), toMillis(2023, 6, 12, 19, 0, 0),
                toMillis(2023, 6, 20, 10, 30, 0), toMillis(2023, 6, 20, 21, 0, 0)
            )
        } else {
            // Here endTime is used as a remaining duration. 43200000 ms is 12 hours: with 72000000
            // (20 hours) left, index 1 is stored and the result is now + 28800000, which is 12
            // hours before the end.
            if (endTime > 43200000L) {
                PreferenceStore.setVsNotiIndex(notiType, 1)
                return now + (endTime - 43200000L)
            } else if (endTime > 3600000L) {
                PreferenceStore.setVsNotiIndex(notiType, 2)
                return now + (endTime - 3600000L)
            }
            // With an hour or less left, nothing is scheduled and the stored index is left
            // unchanged.
            return -1
        }
    }

    /**
     * Returns 50 whenever a start time was recorded in PreferenceStore, otherwise 40. The value
     * fills the placeholder in several titles below.
     */
    fun getDiscountPercent(): Int {
        return if (PreferenceStore.getVsTimeStart1() != 0L) 50 else 40
    }

    /**
     * Starts from the generic loyalty strings and replaces them by index and campaign; an index
     * other than 1, 2 or 3 keeps the generic pair.
     */
    @JvmStatic
    fun getNotiContent(context: Context, idxNoti: Int, notiType: String): Pair<String, String> {
        var title = getString(context, R.string.vip_loyal_noti_title)
        var desc = getString(context, R.string.vip_loyal_noti_desc)
        // For an unknown campaign at index 1, the generic pair set above is returned unchanged.
        if (idxNoti == 1) {
            if (notiType == "autumn") {
                title = getString(context, R.string.noti_title_autumn)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "easter") {
                title = getString(context, R.string.noti_title_easter1)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "spring") {
                title = getString(context, R.string.noti_title_spring1)
                desc = getString(context, R.string.noti_desc_discount)
            } else if (notiType == "midyear23") {
                title = getString(context, R.string.noti_title_midyear1)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "midyear") {
                title = getString(context, R.string.noti_title_midyear1)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "christmas22") {
                title = getString(context, R.string.noti_title_christmas_v22)
                desc = getString(context, R.string.noti_desc_christmas_v22)
            } else if (notiType == "newyear22") {
                title = getString(context, R.string.noti_title_newyear)
                desc = getString(context, R.string.noti_desc_get_it)
            } else if (notiType == "thanksgiving22") {
                title = getString(context, R.string.noti_title_thanksgiving1)
                desc = getString(context, R.string.noti_desc_thanksgiving1)
            } else if (notiType == "blackfriday22") {
                title = getString(context, R.string.noti_title_blackfriday1)
                desc = getString(context, R.string.noti_desc_detail)
            }
        } else if (idxNoti == 2) {
            // The generic second-stage strings are set first, so any campaign branch that does not
            // override them, such as "christmas22", keeps these.
            title = getString(context, R.string.vip_loyal_noti_title2)
            desc = getString(context, R.string.vip_loyal_noti_desc2)
            if (notiType == "autumn") {
                title = getString(context, R.string.vip_loyal_noti_title2)
                desc = getString(context, R.string.vip_loyal_noti_desc2)
            } else if (notiType == "easter") {
                title = getString(context, R.string.noti_title_easter2)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "spring") {
                title = getString(context, R.string.noti_title_spring2)
                desc = getString(context, R.string.noti_desc_get_it)
            } else if (notiType == "midyear23") {
                title = getString(context, R.string.noti_title_midyear2)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "midyear") {
                title = getString(context, R.string.noti_title_midyear2)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "thanksgiving22") {
                title = String.format(getString(context, R.string.noti_title_thanksgiving2), getDiscountPercent())
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "blackfriday22") {
                title = getString(context, R.string.noti_title_blackfriday2)
                desc = getString(context, R.string.noti_desc_discount)
            } else if (notiType == "christmas22") {
            } else {
                title = getString(context, R.string.vip_loyal_noti_title2)
                desc = getString(context, R.string.vip_loyal_noti_desc2)
                // The title string carries a format placeholder filled with 30, 60 or 70 for these
                // three names; any other name gets the template unformatted.
                if (notiType == "vip_loyal1") {
                    title = String.format(title, 30)
                } else if (notiType == "vip_loyal2") {
                    title = String.format(title, 60)
                } else if (notiType == "vip_loyal3") {
                    title = String.format(title, 70)
                }
            }
        } else if (idxNoti == 3) {
            // Resets to the generic first-stage pair, which "christmas22" and any unknown campaign
            // return.
            title = getString(context, R.string.vip_loyal_noti_title)
            desc = getString(context, R.string.vip_loyal_noti_desc)
            if (notiType == "easter") {
                title = getString(context, R.string.noti_title_easter3)
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "spring") {
                title = String.format(getString(context, R.string.noti_title_spring3), getDiscountPercent())
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "midyear23") {
                title = String.format(getString(context, R.string.noti_title_midyear3), getDiscountPercent())
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "midyear") {
                title = String.format(getString(context, R.string.noti_title_midyear3), getDiscountPercent())
                desc = getString(context, R.string.noti_desc_detail)
            } else if (notiType == "thanksgiving22") {
                title = getString(context, R.string.noti_title_thanksgiving3)
                desc = getString(context, R.string.noti_desc_thanksgiving3)
            } else if (notiType == "blackfriday22") {
                title = getString(context, R.string.noti_title_blackfriday3)
                desc = getString(context, R.string.noti_desc_get_it)
            } else if (notiType == "christmas22") {
            } else {
                title = getString(context, R.string.vip_loyal_noti_title)
                desc = getString(context, R.string.vip_loyal_noti_desc)
            }
        }

        // Pair holds the title first and the description second.
        return Pair(title, desc)
    }

    /**
     * Mirrors getEndTime: same names and the same zero-based months, with 0 returned for an
     * unknown name.
     */
    @JvmStatic
    fun getStartTime(activeName: String): Long {
        if ("midyear23" == activeName) {
            return toMillis(2023, 6, 4, 0, 0, 1)
        } else if ("spring" == activeName) {
            return toMillis(2023, 2, 31, 0, 0, 1)
        } else if ("autumn" == activeName) {
            return toMillis(2022, 9, 24, 0, 0, 1)
        } else if ("midyear" == activeName) {
            return toMillis(2022, 7, 1, 1, 0, 0)
        } else if ("christmas22" == activeName) {
            return toMillis(2022, 11, 19, 0, 0, 1)
        } else if ("newyear22" == activeName) {
            return toMillis(2022, 11, 26, 0, 0, 1)
        } else if ("blackfriday22" == activeName) {
            return toMillis(2022, 10, 25, 0, 0, 0)
        } else if ("thanksgiving22" == activeName) {
            return toMillis(2022, 10, 17, 0, 0, 0)
        } else if ("easter" == activeName) {
            return toMillis(2022, 3, 12, 1, 0, 0)
        }
        return 0
    }

    /**
     * Builds an instant in the default time zone from zero-based month fields; out-of-range fields
     * are rolled over by the lenient default Calendar.
     */
    @JvmStatic
    fun toMillis(year: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int, second: Int): Long {
        val calendar = Calendar.getInstance()
        // set does not touch the millisecond field, so the result keeps the current time's
        // milliseconds and can be up to 999 ms later than the exact second.
        calendar.time = Date(System.currentTimeMillis())
        calendar.set(year, month, dayOfMonth, hour, minute, second)
        return calendar.timeInMillis
    }

    /**
     * Checks the shown flag for whichever notification index is currently stored, so its answer
     * changes when pickWindowTime or getNextNotiTime store a new index.
     */
    fun isNotified(activeName: String): Boolean {
        return PreferenceStore.isVsNotiShow(activeName, PreferenceStore.getVsNotiIndex(activeName))
    }

    /**
     * Resource ids default to the generic title and to 0 for images, which loadActiveBitmap treats
     * as no icon.
     */
    class ActiveInfo(
        val activeName: String,
        var titleRes: Int = R.string.special_offer,
        @DrawableRes
        var iconRes: Int = 0,
        @DrawableRes
        var bannerRes: Int = 0
    ) {

        /**
         * Fills one ActiveInfo in place; each with* call mutates it and returns the same Builder
         * for chaining.
         */
        class Builder(private val activeName: String) {
            private val info: ActiveInfo

            init {
                info = ActiveInfo(activeName)
            }

            /**
             * Returns the same instance the builder keeps editing, so calling a with* method after
             * build still changes the built object.
             */
            fun build() = info

            fun withTitleRes(titleRes: Int): Builder {
                info.titleRes = titleRes
                return this
            }

            fun withIconRes(@DrawableRes iconRes: Int): Builder {
                info.iconRes = iconRes
                return this
            }

            fun withBannerRes(@DrawableRes bannerRes: Int): Builder {
                info.bannerRes = bannerRes
                return this
            }
        }
    }

}
