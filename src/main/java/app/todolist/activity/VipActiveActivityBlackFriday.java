/*
 * A dark-skinned variant of the active VIP purchase screen, built by overriding the base activity.
 * onCreate sets dialogShowing and sizeDp from a stored start time before the base runs. It then
 * writes sizeDp into the page's off number and sets the best-value recommend text. dialogShowing
 * picks the special yearly and lifetime SKUs, and the yearly SKU in turn decides which stay-dialog
 * wording appears. Countdown digits and the time layout's activated state are written into
 * pageLayer.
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

public class VipActiveActivityBlackFriday extends VipBaseActivityActive {
    @Override
    public void resetPrices() {
        // The recommend text is set after the base reset so every reset ends with the best-value
        // label, the same one onCreate sets.
        super.resetPrices();
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Copies the regular skin rather than the light one, consistent with isLightSkin returning
        // false, then overrides the background, dialog, card and VIP accent colors.
        SkinEntry defaultEntry = ResourceManager.getInstance().getSkinCopy();
        defaultEntry.setChVipContinueStart("#F77341");
        defaultEntry.setChVipContinueEnd("#EB4F13");
        defaultEntry.setChPrimary("#EAB659");
        defaultEntry.setChBg("#0F0F0F");
        defaultEntry.setChVipCard("white");
        defaultEntry.setChDialog("#0F0F0F");
        defaultEntry.setChVipCardText("black");
        defaultEntry.setChVipCardTextSp("#ED4E14");
        defaultEntry.setChVipHighlight("#ED4E14");
        defaultEntry.setChVipRecommend("#ED4E14");
        return defaultEntry;
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    @Override
    public String getVipKey() {
        return "blackfriday22";
    }

    @Override
    public String getLifetimeSku() {
        // The special lifetime SKU applies only while dialogShowing is true.
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_blackfriday;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A nonzero stored start time means dialogShowing. Both fields are set before
        // super.onCreate so that, if the base setup consults the SKU getters or sizeDp, they
        // already hold these values.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        // sizeDp is shown as plain text, so this view reads 50 when dialogShowing is true and 40
        // otherwise.
        pageLayer.bindTextById(R.id.vip_bf_off_num, String.valueOf(sizeDp));
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public String getYearSku() {
        // This SKU also drives the free-trial check in setupStayDialog, so dialogShowing can
        // change which dialog wording appears.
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
            VipBaseActivity.showDiscountTextStyled(VipActiveActivityBlackFriday.this,
                    (TextView) dialogHolder.findView(R.id.dialog_vip_feature_text3), -1, sizeDp, false, false);
        }
        // The dialog background uses fixed colors, while the confirm button's gradient names
        // vipContinueStart and vipContinueEnd and is parsed against currentEntry.
        dialogHolder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(
                VipActiveActivityBlackFriday.this, currentEntry, "shape_rect_orientation:t2b_gradient:#FFE291:#FFE6BA_corners:8"));
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(
                VipActiveActivityBlackFriday.this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean updateStayViews() {
        // The base result decides whether vip_time_layout is activated, and the active-date view
        // is hidden afterwards regardless of what the base did.
        final boolean noVipOrDialog = super.updateStayViews();
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        pageLayer.setActivatedById(R.id.vip_time_layout, noVipOrDialog);
        return noVipOrDialog;
    }

    @Override
    public void setCountdownText(String text, long hour, long minute, long second) {
        if (pageLayer != null) {
            // Two digit views per value: 23:05:59 fills 2 and 3, 0 and 5, 5 and 9. Nothing is
            // written while pageLayer is null.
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
        // A single billing layout, with no country switch.
        return R.layout.activity_vip_billing_blackfriday;
    }

}
