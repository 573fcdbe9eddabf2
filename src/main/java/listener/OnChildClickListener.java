/*
 * The tapped view is passed so one listener can tell apart several children of the same entry.
 */
package listener;

import android.view.View;

/**
 * Told when a child view inside an entry of a list is tapped: the entry, the tapped view and the
 * entry's position.
 */
public interface OnChildClickListener<T> {
    void onChildClick(T item, View view, int position);
}
