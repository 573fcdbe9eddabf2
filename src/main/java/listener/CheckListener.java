/*
 * The returned boolean lets the receiver keep or undo the toggle.
 */
package listener;

/**
 * Told when the switch of an entry is toggled; returns the state the switch should keep.
 */
public interface CheckListener<T> {
    boolean onCheckChanged(T item, boolean isChecked);
}
