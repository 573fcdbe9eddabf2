/*
 * Wraps one RecyclerView row view and offers helpers that find a child by id and set its text,
 * images, listeners, visibility, focus, progress and similar state. Most helpers come in pairs: an
 * ...ById method resolves the child through findView, which keeps lookups in viewCache unless
 * noCache is set, and passes it to a view-taking variant that returns quietly when the view is
 * null or of the wrong type. Text goes through TextBinder: textBinder creates one, its setters
 * record text, resource id and fallback visibility, and apply calls back into applyText, which
 * chooses by which setter ran last. whenSized delays size callbacks until layout gives the view a
 * nonzero size.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Checkable2;
import app.dialog.OnItemCheckListener;

import java.util.HashMap;

import app.util.StringUtils;
import app.util.ViewStateUtils;

public class ItemHolder extends RecyclerView.ViewHolder {
    /**
     * When true, findView searches the hierarchy on every call and neither reads nor fills
     * viewCache.
     */
    public boolean noCache;
    /**
     * Maps a child id to the result of its first lookup. An id that was not found is stored with a
     * null value, so later lookups return null at once without searching again.
     */
    public final HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * Holder-level flags and tag. They are not tied to any child view and are only read and
     * written by the plain accessors below.
     */
    public boolean enabled = true;
    public Object tag;
    public boolean checked;

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public interface SizeListener {
        void onSizeReady(int width, int height);
    }

    // Looks up a view by id, caching the result unless caching is turned off.
    public <T extends View> T findView(int id) {
        // Id 0 never reaches findViewById or the cache and always yields null.
        if (id == 0) return null;
        if (noCache) {
            return itemView.findViewById(id);
        } else {
            // containsKey is used rather than a null check on get, so a cached null counts as a
            // hit and is returned without searching again.
            if (viewCache.containsKey(id)) {
                return (T) viewCache.get(id);
            }
            View view = itemView.findViewById(id);
            viewCache.put(id, view);
            return (T) view;
        }
    }

    /**
     * A null or empty id array does nothing. Ids with no matching child are skipped. An exception
     * thrown on any id ends the loop quietly, so later ids get no listener.
     */
    public void setOnClickListenerForIds(View.OnClickListener listener, int... viewIds) {
        if (viewIds == null) return;
        try {
            for (int viewId : viewIds) {
                View v = findView(viewId);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void setOnClickListenerById(int id, View.OnClickListener listener) {
        setOnClickListener2(findView(id), listener);
    }

    public void setOnClickListener2(View v, View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * A CompoundButton gets a wrapping lambda, so a null listener is tolerated through
     * notifyCheckedChanged. A Checkable2 receives the listener object itself. Any other view, or a
     * missing one, gets nothing.
     */
    public void setOnCheckedListenerById(int id, OnItemCheckListener listener) {
        View v = findView(id);
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setOnCheckedChangeListener((compoundButton, isChecked) -> {
                notifyCheckedChanged(listener, compoundButton, isChecked);
            });
        } else if (v instanceof Checkable2) {
            ((Checkable2) v).setOnCheckedChangeListener(listener);
        }
    }
    public void setOnCheckedChangeListenerById(int id, CompoundButton.OnCheckedChangeListener listener) {
        View v = findView(id);
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Returns false both when the child is missing and when it is not a CompoundButton, so false
     * does not prove the box is unchecked.
     */
    public boolean isCheckedById(int id) {
        View v = findView(id);
        if (v instanceof CompoundButton) {
            return ((CompoundButton) v).isChecked();
        }
        return false;
    }

    /**
     * Reads the holder's own checked field, not the state of any child view.
     */
    public boolean isChecked2() {
        return checked;
    }

    public void setCheckedById(int id, boolean on) {
        setChecked2(findView(id), on);
    }

    /**
     * CompoundButton is tested first although it also implements Checkable. Both branches end in
     * setChecked, and any other view type is ignored.
     */
    public void setChecked2(View v, boolean on) {
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(on);
        } else if (v instanceof Checkable) {
            ((Checkable) v).setChecked(on);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setViewTagById(int id, Object value) {
        setViewTag(findView(id), value);
    }

    public void setViewTag(View v, Object value) {
        if (v != null) {
            v.setTag(value);
        }
    }

    /**
     * Static so lambdas can route check events through it. A null listener makes the event a
     * no-op.
     */
    public static void notifyCheckedChanged(OnItemCheckListener listener, CompoundButton compoundButton, boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(compoundButton, isChecked);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Does nothing by default; subclasses may override.
    public void reset() {

    }

    public void clickById(int id) {
        click(findView(id));
    }

    public void click(View v) {
        if (v != null) {
            v.performClick();
        }
    }

    public void postById(int id, Runnable runnable) {
        post(findView(id), runnable);
    }

    public void post(View v, Runnable runnable) {
        if (v != null) {
            v.post(runnable);
        }
    }

    public void postDelayedById(int id, Runnable runnable, long delay) {
        postDelayed(findView(id), runnable, delay);
    }

    public void postDelayed(View v, Runnable runnable, long delay) {
        if (v != null) {
            v.postDelayed(runnable, delay);
        }
    }

    public void invalidateById(int id) {
        invalidate(findView(id));
    }

    public void invalidate(View v) {
        if (v != null) {
            v.invalidate();
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The size is always read as scaled pixels. For example, 14 gives 14sp. Use setTextSizeUnit
     * for other units.
     */
    public void setTextSizeById(int id, float size) {
        setTextSizeSp(findView(id), size);
    }

    public void setTextSizeSp(View v, float sp) {
        setTextSizeUnit(v, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextSizeUnit(View v, int unit, float size) {
        if (v instanceof TextView) {
            ((TextView) v).setTextSize(unit, size);
        }
    }

    public void setBackgroundDrawableById(int id, Drawable drawable) {
        setBackgroundDrawable(findView(id), drawable);
    }

    /**
     * Exceptions thrown by setBackground are swallowed, and the view keeps its old background.
     */
    public void setBackgroundDrawable(View v, Drawable drawable) {
        if (v != null) {
            try {
                v.setBackground(drawable);
            } catch (Exception ignored) {
            }
        }
    }

    public void setBackgroundResById(int id, int resId) {
        setBackgroundRes(findView(id), resId);
    }

    public static void setBackgroundRes(View v, int resId) {
        // A resource id of 0 is skipped, leaving the current background as it is.
        if (v != null && resId != 0) {
            try {
                v.setBackgroundResource(resId);
            } catch (Exception ignored) {
            }
        }
    }

    public void setBackgroundColorById(int id, int color) {
        setBackgroundColor(findView(id), color);
    }

    public static void setBackgroundColor(View v, int color) {
        if (v != null) {
            try {
                v.setBackgroundColor(color);
            } catch (Exception ignored) {
            }
        }
    }

    public void observeSizeById(int id, SizeListener listener) {
        View v = findView(id);
        if (v != null) {
            observeSize(v, listener);
        }
    }

    public static void observeSize(View v, SizeListener listener) {
        whenSized(v, false, listener);
    }

    // Reports the view size right away if known, otherwise after the next layout pass.
    public static void whenSized(final View v, boolean force, SizeListener listener) {
        // A null view returns at once, and the listener is never called.
        if (v == null) return;
        int width = v.getWidth();
        int height = v.getHeight();
        // The callback is deferred when either dimension is still 0 or when force asks for a fresh
        // measurement after the next layout.
        if (width == 0 || height == 0 || force) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The wait ends once either dimension is positive. The layout listener then
                    // removes itself, so the size is reported only once. Example: a view measured
                    // 0x0 when called and 200x48 after layout gets onSizeReady(200, 48) a single
                    // time.
                    if (v.getWidth()> 0 || v.getHeight() > 0) {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (listener != null) {
                            listener.onSizeReady(v.getWidth(), v.getHeight());
                        }
                    }
                }
            });
        } else if (listener != null) {
            // A view that already has both dimensions is reported right away on the caller's
            // thread, with no layout listener added.
            listener.onSizeReady(width, height);
        }
    }

    public void setShownDelayedById(int id, boolean show, long delay) {
        setShownDelayed(findView(id), show, delay);
    }

    public void setShownDelayed(View v, boolean show, long delay) {
        if (v == null) return;
        // A zero or negative delay applies the change right away. A positive delay posts it on the
        // view's own message queue.
        if (delay > 0) {
            v.postDelayed(() -> setShown(v, show), delay);
        } else {
            setShown(v, show);
        }
    }

    public void setVisibleById(int id, boolean visible) {
        setViewShown(findView(id), visible);
    }

    public void setViewShown(View v, boolean visible) {
        ViewStateUtils.setShown(v, visible);
    }

    public static void setShown(View v, boolean visible) {
        ViewStateUtils.setShown(v, visible);
    }

    public boolean isShownById(int id) {
        return isViewShown(findView(id));
    }

    public static boolean isViewShown(View v) {
        return ViewStateUtils.isShown(v);
    }

    public void setRotationById(int id, float rotation) {
        setRotation2(findView(id), rotation);
    }

    public void setRotation2(View v, float rotation) {
        if (v != null) {
            v.setRotation(rotation);
        }
    }

    public void setScaleXById(int id, float scaleX) {
        setScaleX(findView(id), scaleX);
    }

    public void setScaleX(View v, float scaleX) {
        if (v != null) {
            v.setScaleX(scaleX);
        }
    }

    public void setPaddingById(int id, int left, int top, int right, int bottom) {
        setPadding(findView(id), left, top, right, bottom);
    }

    public void setPadding(View v, int left, int top, int right, int bottom) {
        if (v != null) {
            v.setPadding(left, top, right, bottom);
        }
    }

    public void setAlphaById(int id, float alpha) {
        setAlpha(findView(id), alpha);
    }

    public void setAlpha(View v, float alpha) {
        if (v != null) {
            v.setAlpha(alpha);
        }
    }

    public void setPaintFlagsById(int id, int flags, boolean add) {
        setPaintFlags(findView(id), flags, add);
    }

    public void setPaintFlags(TextView tv, int flags, boolean add) {
        if (tv != null) {
            // Adding ORs the flags in, and removing ANDs with their complement. Example: current
            // flags 0b0110 with flags 0b0010 become 0b0110 when added and 0b0100 when removed.
            int newFlags = add ? (flags | tv.getPaintFlags()) : (~flags & tv.getPaintFlags());
            tv.setPaintFlags(newFlags);
        }
    }

    public void addPaintFlagsById(int id, int flags) {
        addPaintFlags(findView(id), flags);
    }

    public void addPaintFlags(TextView tv, int flags) {
        if (tv != null) {
            tv.setPaintFlags(flags | tv.getPaintFlags());
        }
    }

    public void setEnabledById(int id, boolean enabled) {
        setViewEnabled(findView(id), enabled);
    }

    public void setViewEnabled(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    public void setActivatedById(int id, boolean activated) {
        setActivated(findView(id), activated);
    }

    public void setActivated(View v, boolean activated) {
        ViewStateUtils.setActivated(v, activated);
    }

    /**
     * Unlike setPaintFlagsById, this checks the view type first, so a non-TextView child is
     * ignored.
     */
    public void setMaxLinesById(int id, int num) {
        View v = findView(id);
        if (v instanceof TextView) {
            setMaxLines((TextView) v, num);
        }
    }

    public void setMaxLines(TextView tv, int num) {
        if (tv != null) {
            tv.setMaxLines(num);
        }
    }

    public void setLayerById(int id, int layer) {
        ViewStateUtils.setLayer(findView(id), layer);
    }

    public void setStateById(int id, int state, boolean enabled) {
        ViewStateUtils.setState(findView(id), state, enabled);
    }

    public void setColorStateById(int id, int state, int color, boolean on) {
        ViewStateUtils.setColorState(findView(id), state, color, on);
    }

    public void setHintResById(int id, int resId) {
        View v = findView(id);
        setHintRes(v, resId);
    }

    public void setHintRes(View v, int resId) {
        setHint2(v, resId, null);
    }

    public void setHintById(int id, int resId, CharSequence text) {
        View v = findView(id);
        setHint2(v, resId, text);
    }

    public void setHint2(View v, int resId, CharSequence text) {
        // A nonzero resource id wins over text. With no resource, an empty text clears the hint by
        // setting it to null.
        if (v instanceof TextView) {
            if (resId != 0) {
                ((TextView) v).setHint(resId);
            } else {
                if (!StringUtils.isEmpty(text)) {
                    ((TextView) v).setHint(text);
                } else {
                    ((TextView) v).setHint(null);
                }
            }
        }
    }

    public void setTextResById(int id, int resId) {
        // Passes null text, so a resource id of 0 leaves the view empty and hides it through
        // bindText's GONE fallback.
        bindTextResById(id, resId, null);
    }

    public void bindTextResById(int id, int resId, CharSequence text) {
        bindText(findView(id), resId, text);
    }

    public void bindTextById(int id, CharSequence text) {
        bindTextResById(id, 0, text);
    }

    /**
     * The fallback is VISIBLE, so empty input clears the text but keeps the view shown, unlike
     * bindText.
     */
    public void bindTextVisibleById(int id, int resId, CharSequence text) {
        bindTextVisible(findView(id), resId, text);
    }

    public void bindTextVisible(TextView tv, int res, CharSequence text) {
        textBinder(tv).setTextRes(res).setText(text).setVisibility(View.VISIBLE).apply();
    }

    public void bindText(TextView tv, int res, CharSequence text) {
        // Since setText is called last, nonempty text wins over res. A fallback of GONE hides the
        // view when both are empty. Example: bindText(tv, 0, "") clears the text and hides tv.
        textBinder(tv).setTextRes(res).setText(text).setVisibility(View.GONE).apply();
    }

    public void bindTextView(TextView tv, CharSequence text) {
        bindText(tv, 0, text);
    }

    // The value set last takes priority; with neither set the view gets the fallback visibility.
    public void applyText(TextBinder data) {
        // A binder built for a missing child does nothing, so chained binder calls on an unknown
        // id stay silent.
        if (data.view == null) return;
        // useTextRes is true when setTextRes was the last setter called, so the resource id is
        // checked first here.
        if (data.useTextRes) {
            if (data.textResId != 0) {
                data.view.setText(data.textResId);
                // Whenever text is shown, the view is forced VISIBLE, even when the fallback is
                // GONE or INVISIBLE. The fallback is applied only when nothing is shown.
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(View.VISIBLE);
                }
            } else if (!StringUtils.isEmpty(data.text)) {
                data.view.setText(data.text);
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(View.VISIBLE);
                }
            } else {
                // Nothing to show: the text is cleared and the view takes the fallback. Example:
                // textBinder(tv).setText("").setVisibility(View.INVISIBLE).apply() blanks tv and
                // makes it INVISIBLE.
                data.view.setText(null);
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(data.visibility);
                }
            }
        } else {
            // Here setText was called last, so nonempty text wins and the resource is the
            // fallback.
            if (!StringUtils.isEmpty(data.text)) {
                // Example: bindText(tv, R, "hello") calls setTextRes and then setText, so
                // useTextRes is false and "hello" is shown with tv VISIBLE.
                data.view.setText(data.text);
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(View.VISIBLE);
                }
            } else if (data.textResId != 0) {
                data.view.setText(data.textResId);
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(View.VISIBLE);
                }
            } else {
                data.view.setText(null);
                if (isVisibleFlag(data.visibility)) {
                    data.view.setVisibility(data.visibility);
                }
            }
        }
    }

    /**
     * Only the three standard visibility constants pass. Any other value leaves the view's
     * visibility unchanged in applyText.
     */
    public boolean isVisibleFlag(int visibility) {
        return visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE;
    }

    public String getString2(int resId) {
        return getContext().getString(resId);
    }

    public TextBinder textBinderById(int id) {
        return textBinder(findView(id));
    }

    public TextBinder textBinder(TextView view) {
        // A new binder is made on every call and holds no state between bindings.
        return new TextBinder(this, view);
    }

    public void setTextColorById(int id, int color) {
        setTextColor(findView(id), color);
    }

    public void setTextColor(TextView tv, int color) {
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    public void setTextColorStateList(TextView tv, ColorStateList colors) {
        if (tv != null) {
            tv.setTextColor(colors);
        }
    }

    public void setOnEditorActionListenerById(int id, TextView.OnEditorActionListener listener) {
        setOnEditorActionListener(findView(id), listener);
    }

    public void setOnEditorActionListener(TextView editText, TextView.OnEditorActionListener listener) {
        if (editText != null) {
            editText.setOnEditorActionListener(listener);
        }
    }

    public void focusById(int id) {
        focus(findView(id));
    }

    /**
     * The view is made focusable, including in touch mode, before requestFocus, because a view
     * that is not focusable does not take focus.
     */
    public void focus(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public void clearFocusById(int id) {
        clearFocus(findView(id));
    }

    public void clearFocus(View view) {
        if (view != null) {
            view.clearFocus();
        }
    }

    public void setOnFocusChangeListenerById(int id, View.OnFocusChangeListener listener) {
        setOnFocusChangeListener(findView(id), listener);
    }

    public void setOnFocusChangeListener(View view, View.OnFocusChangeListener listener) {
        if (view != null) {
            view.setOnFocusChangeListener(listener);
        }
    }

    public boolean isFocusedById(int id) {
        return isFocused(findView(id));
    }

    public boolean isFocused(View view) {
        // A missing view counts as not focused. isSelected below follows the same rule.
        return (view != null) && view.isFocused();
    }

    public boolean isSelectedById(int id) {
        return isSelected(findView(id));
    }

    public boolean isSelected(View view) {
        return (view != null) && view.isSelected();
    }

    public void setSelectedById(int id, boolean s) {
        setSelected(findView(id), s);
    }

    public void setSelected(View view, boolean s) {
        if (view != null) {
            view.setSelected(s);
        }
    }

    /**
     * Compares by identity with the cached child, letting one shared listener tell which child it
     * received.
     */
    public boolean isSameView(View inView, int id) {
        return inView == findView(id);
    }

    public void moveCursorToEndById(int id) {
        EditText et = findView(id);
        if (et != null) {
            Editable text = et.getText();
            // Empty text is skipped. Otherwise the cursor goes after the last character. Example:
            // "abc" puts it at index 3.
            if (text != null && text.length() > 0) {
                setSelection(et, text.length());
            }
        }
    }

    public void setSelection(EditText et, int index) {
        if (et != null) {
            et.setSelection(index);
        }
    }

    public void setProgressById(int id, int p) {
        setProgress2(findView(id), p);
    }

    public void setProgress2(View v, int p) {
        if (v instanceof ProgressBar) {
            ((ProgressBar) v).setProgress(p);
        }
    }

    public int getProgressById(int id) {
        return getProgress2(findView(id));
    }

    public int getProgress2(View v) {
        if (v instanceof ProgressBar) {
            return ((ProgressBar) v).getProgress();
        }
        // -1 marks a child that is missing or is not a ProgressBar, since a real progress value is
        // not negative.
        return -1;
    }

    /**
     * Wires the seek bar listener, then, if the label view has a ViewGroup parent, forwards
     * touches on the label to the seek bar. A single Rect is allocated here and reused for every
     * forwarded event.
     */
    public void bindSeekBar(int tvId, int seekBarId, SeekBar.OnSeekBarChangeListener listener) {
        View v = findView(seekBarId);
        if (v instanceof SeekBar) {
            SeekBar sb = (SeekBar) v;
            sb.setOnSeekBarChangeListener(listener);
            View tv = findView(tvId);
            if (tv != null && tv.getParent() instanceof ViewGroup) {
                final Rect rect = new Rect();
                final ViewGroup vg = (ViewGroup) tv.getParent();
                tv.setOnTouchListener((view, motionEvent) -> forwardSeekTouch(vg, rect, sb, view, motionEvent));
            }
        }
    }

    // Forwards the touch to the seek bar, keeping x and moving y to the vertical center of the parent's bounds.
    public static boolean forwardSeekTouch(View vg, Rect rect, SeekBar sb, View view, MotionEvent motionEvent) {
        // The hit rect is the parent's bounds in its own parent's coordinates. Example: top 100
        // and bottom 160 give a y of 100 + 60 / 2 = 130.
        vg.getHitRect(rect);
        MotionEvent me = MotionEvent.obtain(
                motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getX(),
                rect.top + rect.height() / 2,
                motionEvent.getMetaState()
        );
        // The seek bar's return value becomes the touch listener's result, which tells Android
        // whether the label consumed the event.
        return sb.onTouchEvent(me);
    }

    public void setImageResById(int id, int resId) {
        View v = findView(id);
        if (v instanceof ImageView) {
            setImageRes((ImageView) v, resId);
        }
    }

    public void setImageRes(ImageView iv, int resId) {
        if (iv != null) {
            // Resource id 0 clears the image rather than being passed to setImageResource.
            if (resId == 0) {
                iv.setImageDrawable(null);
            } else {
                iv.setImageResource(resId);
            }
        }
    }

    public void setImageTintById(int id, int color) {
        View v = findView(id);
        if (v instanceof ImageView) {
            setImageTint((ImageView) v, color);
        }
    }

    public void setImageTint(ImageView iv, int color) {
        // Wraps a single color in a ColorStateList, so every drawable state gets the same tint.
        setImageTintList(iv, ColorStateList.valueOf(color));
    }

    public void setImageTintList(ImageView iv, ColorStateList colorStateList) {
        if (iv != null) {
            iv.setImageTintList(colorStateList);
        }
    }

    public void setImageBitmapById(int id, Bitmap bitmap) {
        View v = findView(id);
        if (v instanceof ImageView) {
            setImageBitmap((ImageView) v, bitmap);
        }
    }

    public void setImageBitmap(ImageView iv, Bitmap bitmap) {
        if (iv != null) {
            iv.setImageBitmap(bitmap);
        }
    }

    public String getTextById(int id) {
        return getText2(findView(id));
    }

    /**
     * A missing child, a non-TextView or null text all give an empty string, so callers never get
     * null.
     */
    public String getText2(View v) {
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null) {
                return text.toString();
            }
        }
        return "";
    }
}
