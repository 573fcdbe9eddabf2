/*
 * Collects popup settings in fields through chained setters, and show() turns them into one
 * PopupWindow. It inflates the layout once, applies enabled states and click handlers, hands the
 * view to the callback, then shows it either as a drop-down below the anchor or at a fixed spot.
 * Each show() first dismisses the window the builder already holds, so one builder keeps at most
 * one popup on screen.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a layout in a PopupWindow next to an anchor view. Set up with the chained setters, then
 * show(); a value of -100000 or below for a size, offset or position means "not set".
 */
public class PopupBuilder {
    /**
     * Every check uses "greater than UNSET", so any value at or below this one counts as unset.
     */
    private static final int UNSET = -100000;

    /**
     * Told once the popup's content view has been inflated, before it is shown.
     */
    public interface ViewCallback {
        void onViewCreated(View view);
    }

    private Activity activity;
    private int layoutRes;
    private View contentView;
    private View anchor;
    private ViewCallback viewCallback;
    private int gravity = Gravity.NO_GRAVITY;
    private int width = UNSET;
    private int height = UNSET;
    private int xOffset;
    private int yOffset;
    private int positionX = UNSET;
    private int positionY = UNSET;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private int[] enabledIds;
    private boolean[] enabledStates;
    private View.OnClickListener clickListener;
    private int[] clickIds;
    /**
     * Public so callers can reach the live window; null when nothing is shown or when showing
     * failed.
     */
    public PopupWindow popupWindow;

    public PopupBuilder inflate(Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        // Clearing the old view makes the next show() inflate the new layout instead of reusing
        // the previous one.
        this.contentView = null;
        return this;
    }

    public PopupBuilder anchorTo(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public PopupBuilder setOnViewCreated(ViewCallback callback) {
        this.viewCallback = callback;
        return this;
    }

    public PopupBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public PopupBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public PopupBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public PopupBuilder setXOffset(int xOffset) {
        // An unset offset becomes 0 so it adds nothing: setXOffset(-200000) stores 0.
        this.xOffset = xOffset > UNSET ? xOffset : 0;
        return this;
    }

    public PopupBuilder setYOffset(int yOffset) {
        this.yOffset = yOffset > UNSET ? yOffset : 0;
        return this;
    }

    /**
     * Places the popup at this x on the screen instead of below the anchor.
     */
    public PopupBuilder setPositionX(int x) {
        this.positionX = x;
        return this;
    }

    public PopupBuilder setPositionY(int y) {
        this.positionY = y;
        return this;
    }

    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * Enables or disables the views with these ids in the content, one state per id.
     */
    public PopupBuilder setItems(int[] ids, boolean[] enabled) {
        this.enabledIds = ids;
        this.enabledStates = enabled;
        return this;
    }

    public PopupBuilder setClickListener(View.OnClickListener listener, int... ids) {
        this.clickListener = listener;
        this.clickIds = ids;
        return this;
    }

    /**
     * Inflates layoutRes, hands it to callback and shows it at anchor.
     */
    public void show(Activity activity, int layoutRes, View anchor, ViewCallback callback) {
        inflate(activity, layoutRes).anchorTo(anchor).setOnViewCreated(callback).show();
    }

    public void show() {
        // A finishing or destroyed activity cannot host a window, so show() returns with nothing
        // changed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Dismissing first keeps a second show() from stacking another window over the first.
        dismiss();
        // The content view is inflated once and reused on later show() calls until inflate() is
        // called again; with a layout of 0 and no view, nothing is shown.
        if (contentView == null && layoutRes != 0) {
            contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        }
        if (contentView == null) {
            return;
        }
        if (enabledIds != null && enabledStates != null) {
            // The arrays pair by index and the loop stops at the shorter one, so extra ids or
            // states are ignored; a disabled view is also drawn at half opacity.
            for (int i = 0; i < enabledIds.length && i < enabledStates.length; i++) {
                View v = contentView.findViewById(enabledIds[i]);
                if (v != null) {
                    v.setEnabled(enabledStates[i]);
                    v.setAlpha(enabledStates[i] ? 1f : 0.5f);
                }
            }
        }
        if (clickListener != null && clickIds != null) {
            for (int id : clickIds) {
                View v = contentView.findViewById(id);
                if (v != null) {
                    // The popup is dismissed before the listener runs, so it is already gone when
                    // the click is handled and the listener may open another popup from the same
                    // builder.
                    v.setOnClickListener(view -> {
                        dismiss();
                        clickListener.onClick(view);
                    });
                }
            }
        }
        if (viewCallback != null) {
            viewCallback.onViewCreated(contentView);
        }
        // An unset size falls back to WRAP_CONTENT, letting the content measure itself.
        int w = width > UNSET ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = height > UNSET ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, w, h, focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        // A background drawable, even a transparent one, is what lets outside touches dismiss the
        // window on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without an anchor, the window is placed against the activity's decor view.
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        try {
            // Setting either position, or having no anchor, switches to placement at screen
            // coordinates, and the other coordinate then defaults to 0. With positionY 300, no
            // positionX and a yOffset of 20, the window shows at (0 + xOffset, 320) with the given
            // gravity.
            if (anchor == null || positionX > UNSET || positionY > UNSET) {
                int x = positionX > UNSET ? positionX : 0;
                int y = positionY > UNSET ? positionY : 0;
                popupWindow.showAtLocation(parent, gravity, x + xOffset, y + yOffset);
            } else {
                popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
            }
        } catch (Exception e) {
            // A failed show, such as one whose anchor window is gone, leaves popupWindow null so
            // isShowing reports false.
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public View getContentView() {
        return contentView;
    }

    public void dismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }
            // Cleared even when dismiss threw, so the builder never keeps a stale window.
            popupWindow = null;
        }
    }
}
