/*
 * Collects a target TextView, a text, a string resource id and a fallback visibility through
 * chained setters, then apply passes itself to the holder's applyText. useTextRes records which of
 * setText and setTextRes ran last.
 */
package app.adapter;

import android.widget.TextView;

public class TextBinder {
    public TextView view;
    public CharSequence text;
    public int textResId;
    public boolean useTextRes;
    /**
     * Defaults to 0, which is View.VISIBLE, when setVisibility is never called.
     */
    public int visibility;
    public ItemHolder holder;

    public TextBinder(ItemHolder holder, TextView view) {
        this.holder = holder;
        this.view = view;
    }

    public void apply() {
        holder.applyText(this);
    }

    public TextBinder setText(CharSequence text) {
        this.text = text;
        useTextRes = false;
        return this;
    }

    public TextBinder setTextRes(int textRes) {
        this.textResId = textRes;
        useTextRes = true;
        return this;
    }

    public TextBinder setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }
}
