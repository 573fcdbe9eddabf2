/*
 * Runs a mid-year VIP page whose discount, 50 or 40, is chosen once in onCreate from whether
 * PreferenceStore holds a nonzero stay-timer start. That choice, kept in dialogShowing and sizeDp,
 * drives the off badge, the save text, the special year and lifetime SKUs and the stay dialog's
 * discount line. The countdown is drawn as six separate digits, and each refresh swaps the timer
 * block for an unlock description when no countdown runs.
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

import app.todolist.util.ViewUtils;

import app.util.ScreenUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityMidyear23 extends VipBaseActivityActive {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_midyear23;
    }

    @Override
    public String getVipKey() {
        return "midyear23";
    }

    @Override
    public SkinEntry getDefaultEntry() {
        SkinEntry skinEntry = ResourceManager.getSkin().copyEntry();
        skinEntry.setChVipContinueStart("#FF345F");
        skinEntry.setChVipContinueEnd("#FFBB0A");
        skinEntry.setChPrimary("#FFB900");
        skinEntry.setChBg("#DCF8FF");
        skinEntry.setChVipCard("white");
        skinEntry.setChDialog("#FFEFCC");
        skinEntry.setChVipCardText("black");
        skinEntry.setChVipCardTextSp("#FF2C5F");
        skinEntry.setChVipHighlight("#FF2C5F");
        skinEntry.setChVipRecommend("#FF2C5F");
        return skinEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate runs, so they already hold this page's
        // values during the base setup and in every later override. For example, a stored start of
        // 0 gives 40 and the _off_40 image.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        pageLayer.bindTextById(R.id.vip_bf_off_num, String.valueOf(sizeDp));
        pageLayer.setImageResById(R.id.vip_img_off, dialogShowing ? R.drawable.pro_ic_midyear23_off_50 : R.drawable.pro_ic_midyear23_off_40);

        setRecommendText(getString(R.string.vip_best_value));


        String text = getString(R.string.save_percent, sizeDp);
        pageLayer.bindTextById(R.id.tv_save, text);

        // In right-to-left layouts the off badge gets 38dp and 30dp in its first two padding
        // slots, rounded to whole pixels.
        if(ViewUtils.isRtl(pageLayer.itemView)) {
            pageLayer.setPaddingById(R.id.pro_off_layout, ScreenUtils.dpToPxRounded(38), ScreenUtils.dpToPxRounded(30), 0, 0);
        }
    }

    @Override
    public void resetPrices() {
        // Runs after the base price reset, so the best-value label is the last recommend text set.
        super.resetPrices();
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public String getYearSku() {
        // While dialogShowing is true the special SKU is sold, and otherwise the base SKU is. The
        // stay dialog's free-trial check follows the same choice.
        return dialogShowing ? "year_sub_special_20210525" : super.getYearSku();
    }

    @Override
    public String getLifetimeSku() {
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_midyear23;
    }

    @Override
    public void setCountdownText(String countdownText, long hour, long minute, long second) {
        // Ignores countdownText and splits each field into tens and ones digits, so 7 h 45 m 9 s
        // becomes 0 7, 4 5, 0 9. An hour of 100 or more puts two digits in the tens view.
        if (pageLayer != null) {
            setNumberText(R.id.hour_1, hour / 10);
            setNumberText(R.id.hour_2, hour % 10);
            setNumberText(R.id.minute_1, minute / 10);
            setNumberText(R.id.minute_2, minute % 10);
            setNumberText(R.id.second_1, second / 10);
            setNumberText(R.id.second_2, second % 10);
        }
    }

    @Override
    public boolean updateStayViews() {
        boolean visible = super.updateStayViews();
        // vip_active_date stays hidden in every case. The countdown block and limit label show
        // only while the base class reports a countdown, and otherwise the unlock description
        // takes their place.
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        pageLayer.setVisibleById(R.id.vip_time_layout, visible);
        pageLayer.setVisibleById(R.id.vip_limit_time, visible);
        pageLayer.setVisibleById(R.id.vip_unlock_desc, !visible);
        return visible;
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

        // The left-to-right confirm gradient names the vipContinueStart and vipContinueEnd skin
        // colors that getDefaultEntry sets for this page.
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }
}
