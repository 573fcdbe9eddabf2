/*
 * On every scroll change the framework reports, passes just the new top offset t to the one
 * listener held in a public field. The horizontal values and the old offsets are dropped.
 */
package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;


/**
 * A ScrollView that reports its vertical scroll offset to one listener.
 */
public class MyScrollView extends ScrollView {

    public listener.OnScrollChangeListener myScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyOnScrollChangeListener(listener.OnScrollChangeListener listener) {
        this.myScrollListener = listener;
    }

    /**
     * How far the content has scrolled up, in pixels.
     */
    public int getMyTop() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The check is needed because the listener is optional: until one is set, or after it is
        // set to null, the scroll happens unreported.
        if (myScrollListener != null) {
            myScrollListener.onScrollChanged(t);
        }
    }
}
