/*
 * Gives the VIP purchase screen a fixed dark palette of hex colors, with the background and
 * continue button set both on the skin entry and on the dialog drawables, and swaps the header
 * images. The values in getDefaultEntry and styleDialog are repeated by hand, so a color change
 * must be made in both.
 */
package app.todolist.activity;

import android.os.Bundle;

import app.adapter.ItemHolder;

import app.resource.ResourceManager;

import app.skin.SkinUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityChristmasBg extends VipActivity {
    @Override
    public SkinEntry getDefaultEntry() {
        // Takes the active skin, or the default one, and overwrites only the background and
        // continue-gradient colors. Start and end share one value, so the button shows a single
        // flat color.
        var entry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        entry.setChBg("#0F5844");
        entry.setChVipContinueStart("#EF623A");
        entry.setChVipContinueEnd("#EF623A");
        return entry;
    }

    @Override
    public boolean isLightSkin() {
        // Reports a dark skin, which fits the dark background color set above.
        return false;
    }

    @Override
    public void styleDialog(ItemHolder builder) {
        // Both drawables are built from spec strings parsed by SkinUtils, with an 8-unit corner
        // radius. The confirm spec adds a ripple prefix so the button gives touch feedback.
        builder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, "shape_rect_solid:#0F5844_corners:8"));
        builder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_solid:#EF623A_corners:8"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated by the parent first, or the lookups below find no views.
        super.onCreate(savedInstanceState);
        var helper = new ItemHolder(findViewById(android.R.id.content));
        helper.setImageResById(R.id.vip_top_pic, R.drawable.pic_christmas_gift);
        // The plain header picture is hidden and the active one shown, so only the Christmas top
        // image is visible.
        helper.setVisibleById(R.id.vip_top_pic1, false);
        helper.setVisibleById(R.id.vip_top_pic_active, true);
        helper.setImageResById(R.id.vip_top_pic_active, R.drawable.pic_christmas_top);
        // The three comment texts are dimmed to 60% opacity against the dark background.
        helper.setAlphaById(R.id.vip_comment_text, 0.6f);
        helper.setAlphaById(R.id.vip_comment_text2, 0.6f);
        helper.setAlphaById(R.id.vip_comment_text3, 0.6f);
    }
}
