/*
 * Generic over the entry type, so adapters pass their own model without casts.
 */
package listener;

/**
 * Told when an entry of a list is tapped: the entry and its position.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, int position);
}
