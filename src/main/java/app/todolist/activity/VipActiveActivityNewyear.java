/*
 * Runs the new-year VIP page, which picks a 50 or 40 offer in onCreate from whether a stay-timer
 * start is stored in PreferenceStore. The choice, held in dialogShowing and sizeDp, sets the
 * percent badge, the save text, the special SKUs and the stay dialog's discount line. Each
 * stay-view refresh marks vip_time activated while a countdown runs, and the stay dialog's wording
 * depends on the package and on free-trial availability.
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

public class VipActiveActivityNewyear extends VipBaseActivityActive {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_newyear;
    }

    @Override
    public String getVipKey() {
        return "newyear22";
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Overrides the background, dialog, card, highlight and recommend colors of the current
        // skin entry, plus both ends of the continue-button gradient.
        SkinEntry skinEntry = ResourceManager.getSkin().copyEntry();
        skinEntry.setChVipContinueStart("#F77341");
        skinEntry.setChVipContinueEnd("#EB4F13");
        skinEntry.setChPrimary("#F77341");
        skinEntry.setChBg("#ECE9FA");
        skinEntry.setChVipCard("white");
        skinEntry.setChDialog("#ECE9FA");
        skinEntry.setChVipCardText("black");
        skinEntry.setChVipCardTextSp("#F77341");
        skinEntry.setChVipHighlight("#F77341");
        skinEntry.setChVipRecommend("#F77341");
        return skinEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base setup already has them. A nonzero start gives
        // sizeDp 50 and the badge "-50%", while zero gives 40 and "-40%".
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        pageLayer.bindTextById(R.id.vip_bf_off_num, "-" + sizeDp + "%");

        setRecommendText(getString(R.string.vip_best_value));
        String text = getString(R.string.save_percent, sizeDp);
        pageLayer.bindTextById(R.id.tv_save, text);
    }

    @Override
    public boolean updateStayViews() {
        boolean visible = super.updateStayViews();
        // vip_time is activated exactly while the base class reports a countdown.
        pageLayer.setActivatedById(R.id.vip_time, visible);

        return visible;
    }

    @Override
    public void resetPrices() {
        // Runs after the base price reset, so the best-value label is the last recommend text set.
        super.resetPrices();
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public String getYearSku() {
        // The special SKU is returned only while dialogShowing is true. The free-trial check in
        // setupStayDialog uses this same result.
        return dialogShowing ? "year_sub_special_20210525" : super.getYearSku();
    }

    @Override
    public String getLifetimeSku() {
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_newyear;
    }

    @Override
    public void setupStayDialog(Activity activity, AlertDialog dialog, ItemHolder holder) {
        super.setupStayDialog(activity, dialog, holder);
        holder.setVisibleById(R.id.dialog_vip_stay_feature, true);
        holder.setVisibleById(R.id.dialog_vip_feature_list, true);

        if (!MainApplication.getInstance().isTodolistPackage() || BillingProducts.hasFreeTrialForSku(getYearSku())) {
            holder.setTextResById(R.id.dialog_title, R.string.vip_free_title);
            holder.setTextResById(R.id.dialog_confirm, R.string.vip_free_button);
            holder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            holder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);

            TextView featureTv3 = (TextView) holder.findView(R.id.dialog_vip_feature_text3);
            VipBaseActivity.showDiscountTextStyled(this, featureTv3, -1, sizeDp, false, false);
        } else {
            holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
            holder.setTextResById(R.id.dialog_confirm, R.string.general_upgrade_now);
            holder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            holder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);
            holder.setTextResById(R.id.dialog_vip_feature_text3, R.string.vip_limit_offer);
        }

        // Both backgrounds use skin color names. The panel takes the dialog color set in
        // getDefaultEntry with corners of 16, and the confirm button runs the continue gradient
        // left to right.
        holder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, "shape_rect_solid:dialog_corners:16"));
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }
}
