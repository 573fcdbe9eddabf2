/*
 * Configures the spring-themed VIP purchase screen by overriding hooks of VipBaseActivityActive
 * for skin colours, layouts, SKUs and the stay dialog. onCreate first sets dialogShowing from
 * PreferenceStore.getVsTimeStart1() and derives sizeDp from it. It then lets the superclass build
 * the page and edits pageLayer views only after super.onCreate returns. While dialogShowing is
 * true, getYearSku and getLifetimeSku return special SKUs, and the free-trial check in
 * setupStayDialog follows that choice. setCountdownText splits the remaining time into
 * single-digit views.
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
import utils.LocaleUtils;
import app.todolist.util.ViewUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivitySpring extends VipBaseActivityActive {

    @Override
    public void resetPrices() {
        super.resetPrices();
        // Sets the best-value label again after every price reset done by the superclass.
        setRecommendText(getString(R.string.vip_best_value));
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Starts from the current or default skin and overrides only the listed VIP colours, so
        // every other field keeps the skin's own value.
        SkinEntry entry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        entry.setChVipContinueStart("#F77341");
        entry.setChVipContinueEnd("#EB4F13");
        entry.setChPrimary("#F77341");
        entry.setChBg("#E8FFFA");
        entry.setChVipCard("white");
        entry.setChDialog("#E2FFFA");

        entry.setChVipCardText("black");
        entry.setChVipCardTextSp("#FF5513");
        entry.setChVipHighlight("#FF5513");
        entry.setChVipRecommend("#FF5513");
        return entry;
    }

    @Override
    public String getVipKey() {
        return "spring";
    }

    @Override
    public String getLifetimeSku() {
        // The special lifetime SKU applies only when onCreate found a non-zero stored start time;
        // otherwise the superclass SKU is used.
        return dialogShowing ? "lifetime.purchase.special" : super.getLifetimeSku();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active_spring;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-zero stored start sets dialogShowing, and a zero start makes sizeDp 40 instead of
        // 50. Both are assigned before super.onCreate, so the SKU getters already return the
        // special SKUs while the page is being set up.
        dialogShowing = PreferenceStore.getVsTimeStart1() != 0;
        sizeDp = dialogShowing ? 50 : 40;
        super.onCreate(savedInstanceState);

        // The off number shows sizeDp as plain text, for example "50" when dialogShowing is true.
        pageLayer.bindTextById(R.id.vip_bf_off_num, String.valueOf(sizeDp));
        setRecommendText(getString(R.string.vip_best_value));

        // The same sizeDp value fills the save_percent format string.
        String ch = getString(R.string.save_percent, sizeDp);
        pageLayer.bindTextById(R.id.tv_save, ch);

        String country = LocaleUtils.getCountry();

        // These countries get the seasonal title instead of the default one
        String[] targetCountry = {
                "au", "nz", "za", "ar", "cl"
        };

        // Stops at the first exact match from StringUtils.isEqual; a country not in the list keeps
        // the title from the layout.
        for (String s : targetCountry) {
            if (StringUtils.isEqual(s, country)) {
                pageLayer.setTextResById(R.id.vip_special_title, R.string.vip_title_seasonal);
                break;
            }
        }
        // In right-to-left layouts pro_off_layout gets padding of 38dp and 30dp, converted to
        // rounded pixels, and the last two values are zero.
        if (ViewUtils.isRtl(pageLayer.itemView)) {
            pageLayer.setPaddingById(R.id.pro_off_layout, ScreenUtils.dpToPxRounded(38), ScreenUtils.dpToPxRounded(30), 0, 0);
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
            // The third feature line shows the sizeDp discount through the shared styling helper
            // instead of a fixed string resource.
            VipBaseActivity.showDiscountTextStyled(this, tvFeatureText3, -1, sizeDp, false, false);
        } else {
            holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
            holder.setTextResById(R.id.dialog_confirm, R.string.general_upgrade_now);
            holder.setTextResById(R.id.dialog_vip_feature_text1, R.string.vip_text_all);
            holder.setTextResById(R.id.dialog_vip_feature_text2, R.string.vip_cancel_tip);
            holder.setTextResById(R.id.dialog_vip_feature_text3, R.string.vip_limit_offer);
        }
        // The confirm button gets a left-to-right ripple gradient between the skin's
        // vipContinueStart and vipContinueEnd colours, with corners of 20.
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean updateStayViews() {
        // A true superclass result shows the timer and limit-time views and hides the unlock
        // description, and false does the reverse. The active date is hidden in both cases, and
        // the result is returned unchanged.
        boolean activeVipView = super.updateStayViews();
        pageLayer.setVisibleById(R.id.vip_active_date, false);
        pageLayer.setVisibleById(R.id.vip_time_layout, activeVipView);
        pageLayer.setVisibleById(R.id.vip_limit_time, activeVipView);
        pageLayer.setVisibleById(R.id.vip_unlock_desc, !activeVipView);
        return activeVipView;
    }

    @Override
    public void setCountdownText(String keyDatePart, long leftHour, long leftMinutes, long leftSeconds) {
        // Returns early when pageLayer is null, so no digit view is touched.
        if (pageLayer == null) {
            return;
        }

        // Each value is split into tens and units digits. For example, 7 minutes shows 0 and 7,
        // and 45 seconds shows 4 and 5. keyDatePart is not used.
        setNumberText(R.id.hour_1, leftHour / 10);
        setNumberText(R.id.hour_2, leftHour % 10);
        setNumberText(R.id.minute_1, leftMinutes / 10);
        setNumberText(R.id.minute_2, leftMinutes % 10);
        setNumberText(R.id.second_1, leftSeconds / 10);
        setNumberText(R.id.second_2, leftSeconds % 10);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_spring;
    }
}
