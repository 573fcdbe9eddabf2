/*
 * Pairs an item's data with its view holder, position and checked flag, and orders entries by
 * position so a list of them can be sorted into layout order.
 */
package model;

import app.adapter.ItemHolder;

/**
 * One entry of an item layout: its data, the holder of its inflated view, its position among the
 * entries and whether it is checked. Entries sort by position.
 */
public class BaseFragment<T> implements Comparable<BaseFragment<T>> {
    public final ItemHolder holder;
    public final T data;
    /**
     * Position is mutable and drives compareTo, so a sorted collection must be re-sorted after it
     * changes.
     */
    public int position;
    public boolean checked;

    public BaseFragment(ItemHolder holder, T data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public int compareTo(BaseFragment<T> other) {
        // Integer.compare avoids the overflow that subtracting positions could give near the int
        // limits.
        return Integer.compare(position, other.position);
    }
}
