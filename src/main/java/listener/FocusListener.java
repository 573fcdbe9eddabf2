/*
 * Receives the field whose focus changed and its new focus state.
 */
package listener;

import android.view.View;

/**
 * Told when any text field of the note editor gains or loses focus.
 */
public interface FocusListener {
    void onFocusChange(View view, boolean hasFocus);
}
