/*
 * A second loyal-user special-offer paywall on VipBaseActivityForLoyalUser. It uses its own
 * background and dialog colours, its own product ids and picture, and a countdown start stored
 * under the "1" preference. Its discount label takes different arguments than the loyal0 screen.
 * Tapping the timer writes -1 as the countdown start and closes the screen. The dialog hooks log
 * "loyal1" events.
 */
package app.todolist.activity;

import app.analytics.EventTracker;
import app.resource.ResourceManager;
import app.skin.SkinUtils;
import app.todolist.util.PreferenceStore;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.adapter.ItemHolder;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityForLoyalUser1 extends VipBaseActivityForLoyalUser {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_special;
    }

    @Override
    public boolean isLightSkin() {
        return true;
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Unlike the loyal0 screen, the dialog colour is also set, so the back dialog matches the
        // page background.
        SkinEntry skinEntry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        skinEntry.setChBg("#D4DFFF");
        skinEntry.setChDialog("#D4DFFF");
        skinEntry.setChVipContinueStart("#EC636B");
        skinEntry.setChVipContinueEnd("#F73963");
        skinEntry.setChVipCardTextSp("#F33861");
        skinEntry.setChVipHighlight("#F33861");
        return skinEntry;
    }

    @Override
    public String getSourceType() {
        return "special1";
    }

    @Override
    public long getCountdownStartTime() {
        return PreferenceStore.getVsTimeStart1();
    }

    @Override
    public String getPermanentSku() {
        return "lifetime.purchase.special";
    }

    @Override
    public int getSpecialPicRes() {
        return R.drawable.pic_vip_special1;
    }

    @Override
    public String getYearlySku() {
        return "year_sub_special_20210525";
    }

    @Override
    public void bindDialogView(ItemHolder dialogHolder) {
        // Only the confirm button is restyled, with a ripple and a gradient between the two
        // continue colours. The dialog background keeps the skin's dialog colour.
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry,
                "ripple/shape_rect_orientation:bl2tr_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean shouldShowCountdown() {
        // The countdown visibility uses the "1" validity check, which matches the start time read
        // in getCountdownStartTime.
        return BaseActivity.isVipSpecialTime1Valid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so that the views exist.
        VipBaseActivity.showDiscountText(this, (TextView) findViewById(R.id.off_text), 34, 50);
        pageLayer.setOnClickListenerById(R.id.vip_time, this::onVipTimeClick);
    }

    private void onVipTimeClick(View v) {
        // -1 is stored as the start time for this screen's countdown before the screen finishes.
        PreferenceStore.setVsTimeStart1(-1L);
        finish();
    }

    @Override
    public void onDialogDismissed() {
        // This and the hooks below each log one "loyal1" event for a stage of the back dialog.
        EventTracker.getInstance().logEvent("vip_loyal1_back_dialog_back");
    }

    @Override
    public void onStayConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal1_back_dialog_bt");
    }

    @Override
    public void onStayCancelled() {
        EventTracker.getInstance().logEvent("vip_loyal1_back_dialog_close");
    }

    @Override
    public void onDialogShowing() {
        EventTracker.getInstance().logEvent("vip_loyal1_back_dialog_show");
    }

    @Override
    public void onPurchaseConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal1_back_dialog_success");
    }
}
