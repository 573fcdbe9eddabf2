/*
 * A dark-skinned seasonal variant of the active VIP purchase screen that changes the base activity
 * only through overrides. onCreate derives dialogShowing and sizeDp from a stored start time
 * before calling the base. Afterwards it puts sizeDp into the off-number view and applies the
 * best-value recommend label. The SKU getters switch on dialogShowing, and the yearly SKU's
 * free-trial status picks the stay-dialog wording. updateStayViews mirrors the base result onto
 * two activated views, and the countdown is drawn as separate digits.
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
import app.todolist.util.PreferenceStore;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityChristmas extends VipBaseActivityActive {
    @Override
    public void resetPrices() {
        // Re-applies the best-value label after the base reset, so a price reset always ends with
        // it.
        super.resetPrices();
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Takes a copy of the regular skin, matching isLightSkin returning false, and overrides
        // background, dialog, card and accent colors on that copy.
        SkinEntry defaultEntry = ResourceManager.getInstance().getSkinCopy();
        defaultEntry.setChVipContinueStart("#F77341");
        defaultEntry.setChVipContinueEnd("#EB4F13");
        defaultEntry.setChPrimary("#F77341");
        defaultEntry.setChBg("#14203E");
        defaultEntry.setChVipCard("white");
        defaultEntry.setChDialog("#14203E");
        defaultEntry.setChVipCardText("black");
        defaultEntry.setChVipCardTextSp("#F77341");
        defaultEntry.setChVipHighlight("#F77341");
        defaultEntry.setChVipRecommend("#F77341");
        return defaultEntry;
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    @Override
    public String getVipKey() {
        return "christmas22";
    }

    @Override
    public String getLifetimeSku() {
        // The special lifetime SKU is returned only when dialogShowing is true; otherwise the base
        // SKU is used.
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_christmas;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // dialogShowing is true only for a nonzero stored start time. It and sizeDp are assigned
        // before super.onCreate so that, if the base setup reads them or the SKU getters, the
        // values are already in place.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        // Shows sizeDp as text: 50 with a stored start time, 40 without.
        pageLayer.bindTextById(R.id.vip_bf_off_num, String.valueOf(sizeDp));
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public String getYearSku() {
        // setupStayDialog passes this SKU to the free-trial check, so its choice also affects the
        // dialog wording.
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
            VipBaseActivity.showDiscountTextStyled(VipActiveActivityChristmas.this,
                    (TextView) dialogHolder.findView(R.id.dialog_vip_feature_text3), -1, sizeDp, false, false);
        }
        // Both backgrounds are set after the branch, so they apply to either wording; these specs
        // name skin keys (dialog, vipContinueStart, vipContinueEnd) and are parsed against
        // currentEntry.
        dialogHolder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(
                VipActiveActivityChristmas.this, currentEntry, "shape_rect_solid:dialog_corners:16"));
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(
                VipActiveActivityChristmas.this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean updateStayViews() {
        // The base result is returned as is and also sets the activated state of the time and
        // limit-time views; the active-date view is hidden after the base has run.
        final boolean noVipOrDialog = super.updateStayViews();
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        pageLayer.setActivatedById(R.id.vip_time_layout, noVipOrDialog);
        pageLayer.setActivatedById(R.id.vip_limit_time, noVipOrDialog);
        return noVipOrDialog;
    }

    @Override
    public void setCountdownText(String text, long hour, long minute, long second) {
        if (pageLayer != null) {
            // Each value fills two digit views, tens then units: 9:30:08 becomes 0 and 9, 3 and 0,
            // 0 and 8. Nothing is written while pageLayer is null.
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
        // One billing layout for every country.
        return R.layout.activity_vip_billing_christmas;
    }

}
