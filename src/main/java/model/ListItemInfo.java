/*
 * Extends the base entry with the measured size and grid-line data used when laying entries out.
 */
package model;

import app.adapter.ItemHolder;

/**
 * An entry of a list or grid layout with its measured size (margins included) and, in a grid,
 * the line it sits on and whether it ends that line.
 */
public class ListItemInfo<T> extends BaseFragment<T> {
    /**
     * All four start at zero or false and hold real values only once the entry has been measured
     * and placed.
     */
    public int width;
    public int height;
    public int lineIndex;
    public boolean lineEnd;

    public ListItemInfo(ItemHolder holder, T data, int position) {
        super(holder, data, position);
    }
}
