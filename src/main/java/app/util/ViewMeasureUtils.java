/*
 * Gives a view's height without waiting for layout, by measuring the view on demand when needed.
 */
package app.util;

import android.view.View;

/**
 * Sizes of views that may not have been laid out yet.
 */
public class ViewMeasureUtils {

    /**
     * The laid-out height, or, before layout, the height the view asks for at its current width.
     */
    public static int getMeasuredHeight(View view) {
        if (view == null) {
            return 0;
        }
        // A height of 0 is taken to mean the view is not laid out yet, so a view that is really 0
        // high gets measured again.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int widthSpec = view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // This overwrites the view's measured size until its parent measures it again. With no
        // width yet, the width is also unconstrained, so wrapping text can come out shorter than
        // it will be on screen.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
