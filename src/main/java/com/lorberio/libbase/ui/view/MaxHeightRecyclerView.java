/*
 * Caps the measured height and can swallow touches. The cap is recomputed from the display height
 * on every measure pass. The touch flag is a plain field read on each event, so toggling it takes
 * effect from the next touch.
 */
package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView no taller than 60% of the screen, whose rows can be made untouchable: while
 * intercept is on it takes every touch itself and does nothing with it.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private static final float MAX_SCREEN_FRACTION = 0.6f;

    private boolean intercept;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true takes the gesture away from the child rows, so they never see the down
        // event while the flag is set.
        return intercept || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return intercept || super.onTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // For example, a 2000-pixel-tall display gives (int) (2000 * 0.6) = 1200 pixels.
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * MAX_SCREEN_FRACTION);
        // The incoming height spec is discarded, so even an exact height from the parent becomes
        // an upper bound of 1200. AT_MOST still lets short content measure smaller.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
