/*
 * Styles a seasonal VIP purchase page on top of VipBaseActivityActive, supplying its layout, key,
 * light skin colors and date pattern through overrides. After the base setup in onCreate, it sizes
 * and colors the limit tip from the days left and mirrors some views for right-to-left layouts. It
 * then restyles the stay dialog built by the base class with a fixed title, countdown color and
 * backgrounds.
 */
package app.todolist.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.ItemHolder;

import app.resource.ResourceManager;

import app.skin.SkinUtils;

import app.util.ScreenUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActiveActivityEaster extends VipBaseActivityActive {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vip_billing_easter;
    }

    @Override
    public String getVipKey() {
        return "easter";
    }

    @Override
    public boolean isLightSkin() {
        return true;
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Starts from the current skin entry and overrides the background, the two ends of the
        // continue-button gradient and the highlight color for this page.
        SkinEntry entry = ResourceManager.getSkin().copyEntry();
        entry.setChBg("#B6DEC0");
        entry.setChVipContinueStart("#DB513A");
        entry.setChVipContinueEnd("#E0624E");
        entry.setChVipHighlight("#DB513A");
        return entry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageLayer.bindTextById(R.id.vip_limit_tip, getString(R.string.limit_time) + " ");
        int daysLeft = getDaysLeft();
        // Prominent styling applies when getDaysLeft returns -1 or more than 7. For example, 10
        // days gives 24f text in the "text" color, while 3 days gives 14f text in "text-54" and
        // switches vip_time to the vipContinueStart color.
        boolean active = daysLeft == -1 || daysLeft > 7;
        pageLayer.setTextSizeById(R.id.vip_limit_tip, active ? 24f : 14f);
        pageLayer.setSkinTextColorById(R.id.vip_limit_tip, active ? "text" : "text-54");
        pageLayer.setSkinTextColorById(R.id.vip_time, active ? "text-70" : "vipContinueStart");

        pageLayer.setTextSizeById(R.id.vip_limit_tip, active ? 24f : 14f);
        // A scaleX of -1 flips these views horizontally when the recommend text is laid out right
        // to left. The corner values swap positions so the highlight badge stays rounded on the
        // matching sides.
        boolean rtl = ScreenUtils.isRtl(pageLayer.findView(R.id.vip_recommend_text));
        pageLayer.setScaleXById(R.id.vip_recommend_text, rtl ? -1: 1);
        pageLayer.setScaleXById(R.id.vip_top, rtl ? -1: 1);
        pageLayer.setScaleXById(R.id.vip_decoration, rtl ? -1: 1);
        pageLayer.setSkinBackgroundById(R.id.vip_recommend_done, "shape_rect_solid:vipHighlight_corners:" + (rtl? "0:14:0:8" : "14:0:8:0"));
    }

    @Override
    public void setupStayDialog(Activity activity, AlertDialog dialog, ItemHolder holder) {
        super.setupStayDialog(activity, dialog, holder);
        holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title);
        holder.setTextColorById(R.id.dialog_vip_stay_time, Color.parseColor("#EF623A"));
        holder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, "shape_rect_solid:#B6DEC0_corners:8"));
        holder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:bl2tr_gradient:#DB513A:#E0624E_corners:8"));
    }

    @Override
    public void styleOffText(TextView textView) {
        VipBaseActivity.showDiscountText(this, textView, 36, 50);
    }

    @Override
    public String getDatePattern() {
        return "yyyy.MM.dd";
    }
}
