/*
 * Styles the mid-year VIP page and decides, on each stay-view refresh, which of three texts the
 * page shows: the running countdown, a days-left label, or a limited-offer line. The same
 * countdown result also picks between the timer and the date range in the stay dialog while it is
 * on screen. Colors come from an orange skin entry, and the offer window is overridden to three
 * days.
 */
package app.todolist.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.ItemHolder;

import app.resource.ResourceManager;

import app.skin.SkinUtils;

import app.todolist.util.ViewUtils;

import app.util.StringUtils;

import app.todolist.util.DateUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityMidYear extends VipBaseActivityActive {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_midyear;
    }

    @Override
    public String getVipKey() {
        return "midyear";
    }

    @Override
    public boolean isLightSkin() {
        return true;
    }

    @Override
    public SkinEntry getDefaultEntry() {
        SkinEntry entry = ResourceManager.getSkin().copyEntry();
        entry.setChPrimary("#EB4F13");
        entry.setChVipContinueStart("#F77341");
        entry.setChVipContinueEnd("#EB4F13");
        return entry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean updateStayViews() {
        // Returns true only when the countdown text is non-empty, and callers get the same flag
        // that chose the page and dialog views.
        String timerText = getCountdownText();
        boolean visible = !StringUtils.isEmpty(timerText);
        String dateText = getDateRangeText();
        if (pageLayer != null) {
            if (visible) {
                pageLayer.setVisibleById(R.id.vip_time, true);
                pageLayer.setVisibleById(R.id.vip_active_date, false);
            } else if (getDaysLeft() != -1) {
                pageLayer.setVisibleById(R.id.vip_time, true);
                pageLayer.setVisibleById(R.id.vip_active_date, false);
                long count = getDaysLeft();
                if (count > 1) {
                    pageLayer.bindTextById(R.id.vip_time, "- " + getString(R.string.days_left, count) + " -");
                } else {
                    pageLayer.bindTextById(R.id.vip_time, "- " + getString(R.string.day_left, count) + " -");
                }
            } else {
                // A getDaysLeft of -1 with no countdown hides vip_time and shows the limited-offer
                // text in vip_active_date instead.
                pageLayer.setVisibleById(R.id.vip_time, false);
                pageLayer.setVisibleById(R.id.vip_active_date, true);
                pageLayer.bindTextById(R.id.vip_active_date, "- " + getString(R.string.vip_limit_offer) + " -");
            }
        }
        // Dialog views are refreshed only while the dialog is showing. The countdown and
        // date-range texts are both set, and the flag makes exactly one of them visible.
        if (stayDialog != null && stayDialog.isShowing()) {
            TextView timeTv = (TextView) stayDialog.findViewById(R.id.dialog_vip_stay_time);
            TextView dateTv = (TextView) stayDialog.findViewById(R.id.dialog_vip_stay_date);
            ViewUtils.setTextSafe(timeTv, timerText);
            ViewUtils.setTextSafe(dateTv, dateText);
            ViewUtils.setVisibleOrGone(timeTv, visible);
            ViewUtils.setVisibleOrGone(dateTv, !visible);
        }
        return visible;
    }

    @Override
    public void setupStayDialog(Activity activity, AlertDialog dialog, ItemHolder holder) {
        super.setupStayDialog(activity, dialog, holder);
        holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
        holder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, "shape_rect_orientation:t2b_gradient:#FFF6ED:#FFE8D5_corners:8"));
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:t2b_gradient:#F77341:#EB4F13_corners:8"));
    }

    @Override
    public long getWindowMillis() {
        // Offer window length of three days, converted by DateUtils.daysToMillis.
        return DateUtils.daysToMillis(3);
    }
}
