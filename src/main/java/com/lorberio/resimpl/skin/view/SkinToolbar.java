/*
 * Wraps an appcompat Toolbar in a FrameLayout and sizes it to the theme's action bar height.
 * Coloring is left to refresh, which the owner must call after setSkinActivity and again whenever
 * the skin changes, since nothing here calls it. Back clicks do nothing until an activity is set.
 */
package com.lorberio.resimpl.skin.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.skin.SkinUtils;

import com.lorberio.resimpl.skin.SkinActivity;
import com.lorberio.resimpl.skin.data.SkinEntry;

/**
 * The page title bar: a Toolbar with a back arrow whose title and icon follow the page's skin.
 * The back arrow goes to SkinActivity.handleBackPressed.
 */
public class SkinToolbar extends FrameLayout {

    public final Toolbar toolbar;
    public SkinActivity skinActivity;

    public SkinToolbar(Context context) {
        this(context, null);
    }

    public SkinToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        TypedValue value = new TypedValue();
        // WRAP_CONTENT is the fallback when the theme has no actionBarSize, so the bar then takes
        // its content's height.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            // Converts the attribute's dimension for this display; for example, 56dp at density
            // 3.0 gives 168 pixels.
            height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // The icon is set here so refresh always has a drawable to tint.
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> {
            if (skinActivity != null) {
                skinActivity.handleBackPressed(SkinToolbar.this);
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setSkinActivity(SkinActivity activity) {
        this.skinActivity = activity;
    }

    public void setTitle(int resId) {
        toolbar.setTitle(resId);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Colors the title and the back arrow with the skin's text color: the page's own skin when
     * set, the current skin otherwise.
     */
    public void refresh() {
        // Falls back to the current skin both when no activity is set and when the activity has no
        // entry of its own.
        SkinEntry entry = skinActivity != null ? skinActivity.getCurrentEntry() : null;
        if (entry == null) {
            entry = SkinUtils.getCurrentSkinEntry(getContext());
        }
        // With a null default, a skin without a text color leaves the title and the arrow
        // untouched instead of painting them a fallback color.
        Integer textColor = SkinUtils.getColorOrDefault(entry, "text", null);
        if (textColor == null) {
            return;
        }
        toolbar.setTitleTextColor(textColor);
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other views
            // using the same back-arrow resource. Setting the icon again makes the toolbar redraw
            // it.
            icon = icon.mutate();
            icon.setTintList(ColorStateList.valueOf(textColor));
            toolbar.setNavigationIcon(icon);
        }
    }
}
