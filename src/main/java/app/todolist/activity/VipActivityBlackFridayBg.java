/*
 * Restyles the upgrade screen as a dark variant. getDefaultEntry recolours the skin entry,
 * styleDialog uses those continue colours and a dark background for the stay dialog, and onCreate
 * swaps the header art and dims the comment texts after VipActivity has built the page.
 */
package app.todolist.activity;

import android.os.Bundle;

import app.adapter.ItemHolder;
import app.resource.ResourceManager;
import app.skin.SkinUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityBlackFridayBg extends VipActivity {
    @Override
    public boolean isLightSkin() {
        return false;
    }

    /**
     * Always sets the welcome title, replacing the normal title on non-welcome launches. The
     * confirm gradient reads the vipContinueStart and vipContinueEnd colours set in
     * getDefaultEntry.
     */
    @Override
    public void styleDialog(ItemHolder h){
        h.setTextResById(R.id.dialog_title,R.string.dialog_vip_stay_title);
        h.setBackgroundDrawableById(R.id.dialog_bg,
                SkinUtils.parseDrawable(this, currentEntry, "shape_rect_solid:#302F2F_corners:8"));
        h.setBackgroundDrawableById(R.id.dialog_confirm,
                SkinUtils.parseDrawable(this, currentEntry, "ripple/shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:20"));
    }
    @Override
    public SkinEntry getDefaultEntry() {
        // Changes and returns the entry obtained from the skin manager rather than building a new
        // one.
        SkinEntry entry = ResourceManager.getSkin().getCurrentSkinOrDefault();

        entry.setChVipContinueStart("#F77341");
        entry.setChVipContinueEnd("#EB4F13");
        entry.setChPrimary("#EAB659");
        entry.setChBg("#0F0F0F");
        entry.setChVipCard("white");
        entry.setChDialog("#0F0F0F");
        entry.setChVipCardText("black");
        entry.setChVipCardTextSp("#ED4E14");
        entry.setChVipHighlight("#ED4E14");

        entry.setChVipRecommend("#ED4E14");

        return entry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after VipActivity.onCreate, so it overrides the header image and visibilities set
        // there. topPic keeps its scroll and pager behaviour with the new image.
        super.onCreate(savedInstanceState);
        ItemHolder h=new ItemHolder(findViewById(android.R.id.content)) ;
        h.setImageResById(R.id.vip_top_pic,R.drawable.pic_blackfriday_decoration);
        h.setVisibleById(R.id.vip_top_pic1,false);
        h.setVisibleById(R.id.vip_top_bf,true);
        h.setVisibleById(R.id.vip_bg_bf,true);

        h.setAlphaById(R.id.vip_comment_text,0.6f);
        h.setAlphaById(R.id.vip_comment_text2,0.6f);
        h.setAlphaById(R.id.vip_comment_text3,0.6f);
    }

}
