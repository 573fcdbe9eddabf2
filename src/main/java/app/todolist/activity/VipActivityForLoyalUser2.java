/*
 * A third loyal-user special-offer paywall on VipBaseActivityForLoyalUser. It uses its own
 * colours, product ids, picture and a countdown start stored under the "2" preference. Unlike the
 * loyal1 screen, its back dialog also gets a fixed title. Tapping the timer writes -1 as the
 * countdown start and closes the screen, and the dialog hooks log "loyal2" events.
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

public class VipActivityForLoyalUser2 extends VipBaseActivityForLoyalUser {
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
        // The background, dialog, button-gradient and highlight colours are written onto the
        // current skin entry, and that same entry is returned.
        SkinEntry skinEntry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        skinEntry.setChBg("#DED9FA");
        skinEntry.setChDialog("#DED9FA");
        skinEntry.setChVipContinueStart("#F04D57");
        skinEntry.setChVipContinueEnd("#EF365F");
        skinEntry.setChVipCardTextSp("#EA345D");
        skinEntry.setChVipHighlight("#EA345D");
        return skinEntry;
    }

    @Override
    public String getSourceType() {
        return "special2";
    }

    @Override
    public long getCountdownStartTime() {
        return PreferenceStore.getVsTimeStart2();
    }

    @Override
    public String getPermanentSku() {
        return "lifetime.purchase.special.r2";
    }

    @Override
    public int getSpecialPicRes() {
        return R.drawable.pic_vip_special2;
    }

    @Override
    public String getYearlySku() {
        return "year_sub_special_r2";
    }

    @Override
    public void bindDialogView(ItemHolder dialogHolder) {
        // Only this loyal screen forces the dialog title text. The confirm button gets the same
        // ripple gradient as the other two.
        dialogHolder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry,
                "ripple/shape_rect_orientation:bl2tr_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean shouldShowCountdown() {
        // The countdown depends on the "2" validity check, which matches the preference read in
        // getCountdownStartTime.
        return BaseActivity.isVipSpecialTime2Valid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so that off_text exists. Only the last argument differs
        // from the loyal0 and loyal1 screens.
        VipBaseActivity.showDiscountText(this, (TextView) findViewById(R.id.off_text), 34, 60);
        pageLayer.setOnClickListenerById(R.id.vip_time, this::onVipTimeClick);
    }

    private void onVipTimeClick(View v) {
        // -1 is stored as the start time for this screen's countdown before the screen finishes.
        PreferenceStore.setVsTimeStart2(-1L);
        finish();
    }

    @Override
    public void onDialogDismissed() {
        // This and the hooks below each log one "loyal2" event for a stage of the back dialog.
        EventTracker.getInstance().logEvent("vip_loyal2_back_dialog_back");
    }

    @Override
    public void onStayConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal2_back_dialog_bt");
    }

    @Override
    public void onStayCancelled() {
        EventTracker.getInstance().logEvent("vip_loyal2_back_dialog_close");
    }

    @Override
    public void onDialogShowing() {
        EventTracker.getInstance().logEvent("vip_loyal2_back_dialog_show");
    }

    @Override
    public void onPurchaseConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal2_back_dialog_success");
    }
}
