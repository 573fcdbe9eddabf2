/*
 * A TextView that passes its size and line-limit changes on to AutoFitTextHelper, so the helper
 * fits the text against current values. The helper is built in the three-argument constructor,
 * which the shorter constructors chain to.
 */
package app.todolist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text size shrinks to fit its width and line count (see AutoFitTextHelper).
 */
public class AutoFitTextView extends AppCompatTextView {
    private AutoFitTextHelper helper;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = AutoFitTextHelper.create(this, attrs, defStyleAttr);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // helper stays null until the constructor body has run, so a call made during super
        // construction updates only the base view.
        if (helper != null) {
            helper.setPresetTextSize(unit, size);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (helper != null) {
            helper.setMaxLines(maxLines);
        }
    }
}
