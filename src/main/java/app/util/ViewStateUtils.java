/*
 * Null-safe checks and setters on views; a null view is ignored everywhere. The size methods edit
 * the view's existing LayoutParams in place, and only setLayoutParams asks for a new layout, so
 * with apply false the change waits for the next layout pass.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Null-safe view state helpers: visibility, activation, the soft keyboard and layout sizes.
 */
public class ViewStateUtils {

    /**
     * Attached, VISIBLE and all its parents visible.
     */
    public static boolean isShowing(View view) {
        // View.isShown also needs this view and every ancestor to be VISIBLE and the chain to
        // reach a window root, so a detached view returns false.
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown();
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isShown(View view) {
        // Unlike View.isShown, this checks only the view's own flag, so a visible view inside a
        // hidden parent still counts as shown.
        return isVisible(view);
    }

    /**
     * VISIBLE or GONE.
     */
    public static void setShown(View view, boolean shown) {
        if (view != null) {
            // INVISIBLE is never used here; a hidden view gives up its space.
            int visibility = shown ? View.VISIBLE : View.GONE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setVisible(TextView view, boolean visible) {
        setShown(view, visible);
    }

    public static void setActivated(View view, boolean activated) {
        if (view != null) {
            view.setActivated(activated);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Any view in the window will do, since only its window token is passed on.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives view a width and height; with fullSpan it spans every column of a staggered grid.
     */
    public static void applyLayoutParams(View view, int width, int height, boolean fullSpan) {
        if (view == null) {
            return;
        }
        if (fullSpan) {
            // Replaces any existing params, so earlier margins are lost.
            // StaggeredGridLayoutManager params only take effect inside a RecyclerView that uses
            // that manager.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(width, height);
            params.setFullSpan(true);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * Sets the top margin of view (pixels).
     */
    public static void setLayer(View view, int topMargin) {
        // Params without margins, such as the plain ViewGroup.LayoutParams that applyLayoutParams
        // sets without fullSpan, make this call do nothing.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin;
            // Setting the same object back is what asks for a new layout.
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the height of view (pixels); with apply set the view is laid out again at once.
     */
    public static void setState(View view, int height, boolean apply) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            if (apply) {
                // Without apply, the height is already stored in the params object and takes
                // effect at the next layout pass that something else triggers.
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Sets the width and height of view (pixels); with apply the view is laid out again at once.
     */
    public static void setColorState(View view, int width, int height, boolean apply) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            if (apply) {
                view.setLayoutParams(params);
            }
        }
    }
}
