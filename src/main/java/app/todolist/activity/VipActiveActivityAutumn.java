/*
 * A seasonal variant of the active VIP purchase screen that changes the base activity only through
 * overrides. onCreate first reads a stored start time to set dialogShowing and sizeDp. Those two
 * values then steer the SKU getters, the stay dialog's discount text and the off-text styling. A
 * country check picks between two page layouts and two title strings. The countdown and stay-state
 * callbacks write into pageLayer, and each does nothing while pageLayer is null.
 */
package app.todolist.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.ItemHolder;
import app.billing.BillingProducts;
import app.resource.ResourceManager;
import app.skin.SkinUtils;
import app.todolist.MainApplication;
import utils.LocaleUtils;
import app.todolist.util.PreferenceStore;

import com.lorberio.resimpl.skin.data.SkinEntry;

import app.todolist.util.DateUtils;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityAutumn extends VipBaseActivityActive {

    /**
     * Evaluated once when the instance is constructed, so it is already set before onCreate and
     * getLayoutResId read it; a locale change while the activity lives does not update it.
     */
    public boolean southernHemisphere = isSouthernHemisphere();

    /**
     * Returns true only when the locale's country code is one of the eight listed; any other code
     * gives false, and calling equals on the literals means a null country also just gives false.
     */
    public static boolean isSouthernHemisphere() {
        String country = LocaleUtils.getCountry();
        return "ZA".equals(country) || "AU".equals(country) || "NZ".equals(country) || "CL".equals(country)
                || "PE".equals(country) || "BR".equals(country) || "ID".equals(country) || "AR".equals(country);
    }

    @Override
    public String getVipKey() {
        return "autumn";
    }

    @Override
    public boolean isLightSkin() {
        return true;
    }

    @Override
    public long getWindowMillis() {
        // The offer window is three days, converted to milliseconds by DateUtils.
        return DateUtils.daysToMillis(3);
    }

    @Override
    public String getLifetimeSku() {
        // The special lifetime SKU applies only when onCreate set dialogShowing; otherwise the
        // base SKU is used.
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_autumn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A nonzero stored start time turns dialogShowing on, and zero leaves it off. Both fields
        // are set before super.onCreate so that, if the base setup calls the SKU getters or reads
        // sizeDp, they already hold these values.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        // Example: with a stored start time sizeDp is 50, without one it is 40; the value is later
        // passed to the discount-text helpers.
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        // Southern-hemisphere countries get the spring title instead of the autumn one; it is set
        // after the base onCreate has run.
        pageLayer.setTextResById(R.id.vip_special_title, southernHemisphere ? R.string.vip_title_spring : R.string.vip_title_autumn);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Starts from a copy of the light skin, consistent with isLightSkin, and overrides only
        // the primary and VIP colors; every other value stays as copied.
        SkinEntry defaultEntry = ResourceManager.getInstance().getSkinCopyLight();
        defaultEntry.setChPrimary("#EB4F13");
        defaultEntry.setChVipContinueStart("#F77341");
        defaultEntry.setChVipContinueEnd("#EB4F13");
        defaultEntry.setChVipCardTextSp("#EC4F12");
        defaultEntry.setChVipHighlight("#DB513A");
        return defaultEntry;
    }

    @Override
    public String getYearSku() {
        // Same switch as getLifetimeSku; setupStayDialog also checks this SKU for a free trial, so
        // dialogShowing can change the dialog wording.
        return dialogShowing ? "year_sub_special_20210525" : super.getYearSku();
    }

    @Override
    public void setupStayDialog(Activity activity, AlertDialog dialog, ItemHolder dialogHolder) {
        super.setupStayDialog(activity, dialog, dialogHolder);
        dialogHolder.setVisibleById(R.id.dialog_vip_stay_feature, true);
        dialogHolder.setVisibleById(R.id.dialog_vip_feature_list, true);
        if (MainApplication.getInstance().isTodolistPackage() && !BillingProducts.hasFreeTrialForSku(getYearSku())) {
            dialogHolder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
            dialogHolder.setTextResById(R.id.dialog_confirm, R.string.general_upgrade_now);
            dialogHolder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            dialogHolder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);
            dialogHolder.setTextResById(R.id.dialog_vip_feature_text3, R.string.vip_limit_offer);
        } else {
            dialogHolder.setTextResById(R.id.dialog_title, R.string.vip_free_title);
            dialogHolder.setTextResById(R.id.dialog_confirm, R.string.vip_free_button);
            dialogHolder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            dialogHolder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);
            VipBaseActivity.showDiscountText(VipActiveActivityAutumn.this, (TextView) dialogHolder.findView(R.id.dialog_vip_feature_text3), -1, sizeDp);
        }
        // Backgrounds are applied after both branches, so they are the same for either wording;
        // the drawable specs are parsed against currentEntry.
        dialogHolder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(VipActiveActivityAutumn.this, currentEntry, "shape_rect_solid:#F9ECE3_corners:16"));
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(VipActiveActivityAutumn.this, currentEntry, "ripple/shape_rect_orientation:t2b_gradient:#F77341:#EB4F13_corners:20"));
    }

    @Override
    public void styleOffText(TextView offText) {
        // Passes the same -1 and sizeDp pair as the stay dialog, plus true for the last flag, so
        // both texts are derived from sizeDp.
        VipBaseActivity.showDiscountTextCase(VipActiveActivityAutumn.this, offText, -1, sizeDp, true);
    }

    @Override
    public boolean updateStayViews() {
        // The base result is returned unchanged, but the active-date view is hidden afterwards,
        // whatever the base did with it.
        final boolean noVipOrDialog = super.updateStayViews();
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        return noVipOrDialog;
    }

    @Override
    public void setCountdownText(String text, long hour, long minute, long second) {
        if (pageLayer != null) {
            // Splits each value into two digit views; for example hour 7, minute 45, second 3
            // fills 0 and 7, 4 and 5, 0 and 3.
            setNumberText(R.id.hour_1, hour / 10);
            setNumberText(R.id.hour_2, hour % 10);
            setNumberText(R.id.minute_1, minute / 10);
            setNumberText(R.id.minute_2, minute % 10);
            setNumberText(R.id.second_1, second / 10);
            setNumberText(R.id.second_2, second % 10);
        }
    }

    @Override
    public int getLayoutResId() {
        // Southern-hemisphere countries get the second billing layout.
        return southernHemisphere ? R.layout.activity_vip_billing_autumn2 : R.layout.activity_vip_billing_autumn;
    }

    @Override
    public void onStayStateChanged(boolean stay) {
        if (pageLayer != null) {
            // The countdown block is visible only while stay is true; when stay is false the
            // date-range text is bound to vip_active_date instead.
            pageLayer.setVisibleById(R.id.vip_time_layout, stay);
            if (!stay) {
                pageLayer.bindTextById(R.id.vip_active_date, getDateRangeText());
            }
        }
    }
}
