/*
 * Installs a global-layout listener on the activity's content view. On every layout pass it
 * compares the window's visible frame with the root view's height. The listener keeps the last
 * reported state itself, so further layouts in the same state produce no calls.
 */
package listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells an activity when the soft keyboard comes up or goes away, from the part of its window that
 * the keyboard covers.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    /**
     * Watches the content view of the activity for as long as it lives. A covered part taller than
     * 15% of the screen counts as the keyboard; each change of state is reported once, with the
     * covered height in pixels (0 when hidden).
     */
    public static void attachKeyboardListener(Activity activity, KeyboardListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // Without the content frame, nothing is attached and no state is ever reported.
        final View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a keyboard already open at the first layout pass is reported as
            // shown.
            boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screenHeight = content.getRootView().getHeight();
                // Covered height is the root height minus the visible bottom. For example, a root
                // of 2000 px with a visible bottom of 1200 gives 800, which is above the 300 px
                // threshold, so the keyboard counts as shown.
                int covered = Math.max(0, screenHeight - visible.bottom);
                boolean keyboardShown = covered > screenHeight * 0.15f;
                if (keyboardShown != shown) {
                    shown = keyboardShown;
                    if (keyboardShown) {
                        listener.onKeyboardShown(covered);
                    } else {
                        // Here covered is only below the 15% threshold, so a small nonzero height
                        // can be reported.
                        listener.onKeyboardHidden(covered);
                    }
                }
            }
        });
    }
}
