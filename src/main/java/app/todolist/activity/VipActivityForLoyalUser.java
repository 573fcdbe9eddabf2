/*
 * A loyal-user special-offer paywall that fills in the hooks of VipBaseActivityForLoyalUser. It
 * supplies the layout, a light skin with fixed colour overrides, the yearly and lifetime product
 * ids, the picture, and a countdown that starts from a stored preference. onCreate adds a discount
 * label and a gradient background after the base setup. bindDialogView styles the back dialog, and
 * the remaining hooks log one "loyal0" event for each stage of that dialog.
 */
package app.todolist.activity;

import app.analytics.EventTracker;
import app.resource.ResourceManager;
import app.skin.SkinUtils;
import app.todolist.util.PreferenceStore;

import android.os.Bundle;
import android.widget.TextView;

import app.adapter.ItemHolder;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityForLoyalUser extends VipBaseActivityForLoyalUser {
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
        // The colours are written onto the entry from getCurrentSkinOrDefault, and that same
        // object is returned.
        SkinEntry skinEntry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        skinEntry.setChBg("#FFFFFF");
        skinEntry.setChVipContinueStart("#EC636B");
        skinEntry.setChVipContinueEnd("#F73963");
        skinEntry.setChVipCardTextSp("#F73963");
        skinEntry.setChVipHighlight("#F73963");
        return skinEntry;
    }

    @Override
    public String getSourceType() {
        return "special";
    }

    @Override
    public long getCountdownStartTime() {
        return PreferenceStore.getVipSpecialElapsedTime();
    }

    @Override
    public String getPermanentSku() {
        return "lifetime.purchase.special.r0";
    }

    @Override
    public int getSpecialPicRes() {
        return R.drawable.pic_vip_special;
    }

    @Override
    public String getYearlySku() {
        return "year_sub_special_r0";
    }

    @Override
    public void bindDialogView(ItemHolder dialogHolder) {
        // The style strings are parsed by SkinUtils against currentEntry. The confirm button gets
        // a ripple with a gradient between the two continue colours.
        dialogHolder.setBackgroundDrawableById(R.id.dialog_bg_gradient, SkinUtils.parseDrawable(this, currentEntry,
                "shape_rect_orientation:t2b_gradient:#386EA5F1:#B8E1FB_corners:8"));
        dialogHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry,
                "ripple/shape_rect_orientation:bl2tr_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }

    @Override
    public boolean shouldShowCountdown() {
        // The countdown appears only while BaseActivity reports that the special-offer time is
        // still valid.
        return BaseActivity.isVipSpecialTimeValid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base setup must run first so that pageLayer and the off_text view exist before they
        // are changed here.
        super.onCreate(savedInstanceState);
        VipBaseActivity.showDiscountText(this, (TextView) pageLayer.findView(R.id.off_text), 34, 40);
        // The page background uses the same gradient as the dialog background above.
        pageLayer.setSkinBackgroundById(R.id.vip_special_bg, "shape_rect_orientation:t2b_gradient:#386EA5F1:#B8E1FB");
    }

    @Override
    public void onDialogDismissed() {
        // Each dialog stage (show, button, close, back and success) logs its own event, so the
        // loyal0 screen stays separate in analytics.
        EventTracker.getInstance().logEvent("vip_loyal0_back_dialog_back");
    }

    @Override
    public void onStayConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal0_back_dialog_bt");
    }

    @Override
    public void onStayCancelled() {
        EventTracker.getInstance().logEvent("vip_loyal0_back_dialog_close");
    }

    @Override
    public void onDialogShowing() {
        EventTracker.getInstance().logEvent("vip_loyal0_back_dialog_show");
    }

    @Override
    public void onPurchaseConfirmed() {
        EventTracker.getInstance().logEvent("vip_loyal0_back_dialog_success");
    }
}
