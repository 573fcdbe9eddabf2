/*
 * Adds skin binding to an item holder: each method finds a view by id and passes it to SkinUtils
 * with a skin attribute name and value. The bindSkin methods take the skin entry from the caller,
 * so rows can be drawn in a chosen skin. applySkin and the ById setters look up the skin current
 * for the view's context.
 */
package skinholder;

import android.view.View;
import android.widget.ImageView;

import app.adapter.ItemHolder;
import app.skin.BitmapRequest;
import app.skin.SkinUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;

/**
 * An ItemHolder that also applies skin values (color keys, shape formats, image tags) to the
 * views it finds, through the same SkinUtils rules that the skin layout factory uses.
 */
public class SkinApplier extends ItemHolder {

    public SkinApplier(View itemView) {
        super(itemView);
    }

    /**
     * Background from a color key, shape format or image tag of the given skin.
     */
    public void bindSkinBackground(SkinEntry skinEntry, int id, String value) {
        // "skinBg", "skinTintColor" and "skinTextColor" are the attribute names SkinUtils
        // dispatches on, so their spelling must match its own.
        SkinUtils.applySkinAttr(skinEntry, getContext(), findView(id), "skinBg", value);
    }

    /**
     * Tint of an ImageView or CompoundButton.
     */
    public void bindSkinTint(SkinEntry skinEntry, int id, String value) {
        SkinUtils.applySkinAttr(skinEntry, getContext(), findView(id), "skinTintColor", value);
    }

    public void bindSkinTextColor(SkinEntry skinEntry, int id, String value) {
        SkinUtils.applySkinAttr(skinEntry, getContext(), findView(id), "skinTextColor", value);
    }

    public void bindSkinImage(SkinEntry skinEntry, int id, String value) {
        // With no request, the image is applied without extra sizing or rounding.
        bindSkinImage(skinEntry, id, value, null);
    }

    /**
     * Image of an ImageView; the request sizes and rounds a bitmap image. Other views are left
     * alone.
     */
    public void bindSkinImage(SkinEntry skinEntry, int id, String value, BitmapRequest request) {
        View view = findView(id);
        // A missing view, or one that is not an ImageView, is skipped without error.
        if (view instanceof ImageView) {
            SkinUtils.applySkinImage(getContext(), skinEntry, (ImageView) view, value, request);
        }
    }

    /**
     * Background of any view from the skin current for that view's context.
     */
    public void applySkin(View view, String value) {
        // A null view is ignored instead of reaching SkinUtils.
        if (view != null) {
            SkinUtils.applySkinAttr(SkinUtils.getCurrentSkinEntry(view.getContext()), view.getContext(), view, "skinBg", value);
        }
    }

    public void setSkinBackgroundById(int id, String value) {
        // Goes through applySkin, so it uses the view's current skin and tolerates a missing view.
        applySkin(findView(id), value);
    }

    public void setSkinTextColorById(int id, String value) {
        View view = findView(id);
        if (view != null) {
            SkinUtils.applySkinAttr(SkinUtils.getCurrentSkinEntry(view.getContext()), view.getContext(), view, "skinTextColor", value);
        }
    }
}
