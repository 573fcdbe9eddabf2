/*
 * Hands each scroll change from the framework's onScrollChanged callback to at most one listener,
 * passing only the new vertical offset. The public field may be replaced directly or through the
 * setter at any time. A null listener means nothing is reported.
 */
package com.lorberio.libbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.widget.NestedScrollView;


/**
 * A NestedScrollView that reports its vertical scroll offset to one listener.
 */
public class MyNestedScrollView extends NestedScrollView {

    public listener.OnScrollChangeListener myScrollListener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The super call runs first, so the view's own scroll handling is finished before the
        // listener reacts.
        super.onScrollChanged(l, t, oldl, oldt);
        if (myScrollListener != null) {
            myScrollListener.onScrollChanged(t);
        }
    }
}
