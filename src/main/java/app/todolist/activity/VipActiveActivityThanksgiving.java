/*
 * Configures the Thanksgiving-themed VIP purchase screen through the same VipBaseActivityActive
 * hooks: warm skin colours, a forced light skin, its own layouts and the thanksgiving22 key.
 * onCreate sets dialogShowing and sizeDp before super.onCreate builds the page, then adjusts
 * pageLayer and picks a decoration image by screen width. The special year and lifetime SKUs apply
 * only while dialogShowing is true, and setupStayDialog bases its free-trial wording on that year
 * SKU. The off text and the digit countdown use inherited helpers, with sizeDp as the discount
 * value.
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
import app.util.ScreenUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityThanksgiving extends VipBaseActivityActive {

    @Override
    public void resetPrices() {
        super.resetPrices();
        // Sets the best-value label again after each price reset done by the superclass.
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Overrides only the listed VIP colours on the current or default skin, and leaves every
        // other field as the skin defines it.
        SkinEntry entry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        entry.setChVipContinueStart("#F77341");
        entry.setChVipContinueEnd("#EB4F13");
        entry.setChPrimary("#EAB659");
        entry.setChBg("#FFEBC4");
        entry.setChVipCard("white");
        entry.setChDialog("#FFEBC4");

        entry.setChVipCardText("black");
        entry.setChVipHighlight("#E35F2C");
        entry.setChVipRecommend("#E5622F");
        return entry;
    }

    @Override
    public boolean isLightSkin() {
        // Always reports a light skin, whatever colours the current skin holds.
        return true;
    }

    @Override
    public String getVipKey() {
        return "thanksgiving22";
    }

    @Override
    public String getLifetimeSku() {
        // Returns the special lifetime SKU only while dialogShowing is true, otherwise the
        // superclass SKU.
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_thanksgiving;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the SKU getters already return the special SKUs during
        // setup. A zero stored start gives sizeDp 40, and any other value gives 50.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);
        // pageLayer is used only after super.onCreate has run, and the off number shows sizeDp as
        // text.
        pageLayer.bindTextById(R.id.vip_bf_off_num, String.valueOf(sizeDp));
        setRecommendText(getString(R.string.vip_best_value));

        // Screens wider than 360dp get the large decoration, while screens exactly 360dp or
        // narrower keep the small one.
        int minScreenW = ScreenUtils.dpToPxRounded(360);
        int screenW = ScreenUtils.getScreenWidth();
        if (screenW > minScreenW) {
            pageLayer.setVisibleById(R.id.pic_thanksg_decoration_large, true);
            pageLayer.setVisibleById(R.id.pic_thanksg_decoration, false);

            // Scale the large decoration with the screen width
            float scale = screenW / (float) minScreenW;
            // Example at density 3: 360dp is 1080 px, so a 1200 px screen gives a scale of about
            // 1.111. The 165dp width (495 px) becomes 550, and the 172dp height (516 px) becomes
            // 573 after truncation.
            int w = (int) (ScreenUtils.dpToPxRounded(165) * scale);
            int h = (int) (ScreenUtils.dpToPxRounded(172) * scale);

            // Passes the scaled width and height for the large decoration.
            pageLayer.setColorStateById(R.id.pic_thanksg_decoration_large, w, h, true);
        } else {
            pageLayer.setVisibleById(R.id.pic_thanksg_decoration_large, false);
            pageLayer.setVisibleById(R.id.pic_thanksg_decoration, true);
        }
    }

    @Override
    public String getYearSku() {
        return dialogShowing ? "year_sub_special_20210525" : super.getYearSku();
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
            TextView tvFeatureText3 = holder.findView(R.id.dialog_vip_feature_text3);
            // The third feature line shows the sizeDp discount through the shared styling helper.
            VipBaseActivity.showDiscountTextStyled(this, tvFeatureText3, -1, sizeDp, false, false);
        } else {
            holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
            holder.setTextResById(R.id.dialog_confirm, R.string.general_upgrade_now);
            holder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            holder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);
            holder.setTextResById(R.id.dialog_vip_feature_text3, R.string.vip_limit_offer);
        }
        // The dialog background gets a solid fill matching the page colour, with corners of 8, and
        // the confirm button gets the continue gradient.
        holder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, "shape_rect_solid:#FFEBC4_corners:8"));
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean updateStayViews() {
        boolean activeVipView = super.updateStayViews();
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        // The timer layout stays visible; only its activated state follows the superclass result,
        // while the active date is always hidden.
        pageLayer.setActivatedById(R.id.vip_time_layout, activeVipView);
        return activeVipView;
    }

    @Override
    public void setCountdownText(String keyDatePart, long leftHour, long leftMinutes, long leftSeconds) {
        // Returns early when pageLayer is null, so no digit view is updated.
        if (pageLayer == null) {
            return;
        }
        // Splits each value into tens and units digits. For example, 12 hours shows 1 and 2.
        // keyDatePart is ignored.
        setNumberText(R.id.hour_1, leftHour / 10);
        setNumberText(R.id.hour_2, leftHour % 10);
        setNumberText(R.id.minute_1, leftMinutes / 10);
        setNumberText(R.id.minute_2, leftMinutes % 10);
        setNumberText(R.id.second_1, leftSeconds / 10);
        setNumberText(R.id.second_2, leftSeconds % 10);
    }

    @Override
    public void styleOffText(TextView tvOffText) {
        // Pads the off description with a space on each side before it is styled.
        String text = " " + getString(R.string.vip_special_off_desc) + " ";
        // Styles the padded text with sizeDp as the discount value.
        VipBaseActivity.applyDiscountText(tvOffText, text, -1, sizeDp, false, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_thanksgiving;
    }
}
