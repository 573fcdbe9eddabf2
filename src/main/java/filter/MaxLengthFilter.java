/*
 * Wraps LengthFilter's trimming with a toast. filter lets the parent decide, then reads its answer
 * to tell a cut or refused edit from an accepted one. The three constructors chain to the last,
 * filling in the default tip string and tipOnce false.
 */
package filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Caps the text at maxLength characters, like InputFilter.LengthFilter, and shows the tip string
 * as a toast when input is cut or refused at the limit. With tipOnce the tip shows only the first
 * time.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {
    private final Context context;
    private final int tipRes;
    private final boolean tipOnce;
    /**
     * Set the first time the toast shows and never reset, so with tipOnce one filter instance tips
     * only once for its whole life.
     */
    private boolean tipShown;

    public MaxLengthFilter(Context context, int maxLength) {
        this(context, maxLength, R.string.reach_limit);
    }

    public MaxLengthFilter(Context context, int maxLength, int tipRes) {
        this(context, maxLength, tipRes, false);
    }

    public MaxLengthFilter(Context context, int maxLength, int tipRes, boolean tipOnce) {
        super(maxLength);
        // Only the application context is kept, so the filter does not hold the screen it is
        // attached to.
        this.context = context.getApplicationContext();
        this.tipRes = tipRes;
        this.tipOnce = tipOnce;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // LengthFilter returns null to accept, "" to refuse, or the part of source that fits. For
        // example, with max 5 and dest "abcd", typing "xy" gives "x".
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // null keeps the input as typed; anything else for typed or pasted text means it was cut
        // or refused.
        if (result != null && end > start && !(tipOnce && tipShown)) {
            // Deletions pass an empty source (end == start), so backspacing at the limit never
            // toasts. Only insertions that hit the limit reach this point.
            tipShown = true;
            Toast.makeText(context, tipRes, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
