/*
 * Mutable per-row drag state layered on ListItemInfo, with no logic beyond the inherited
 * constructor.
 */
package iteminfo;

import app.adapter.ItemHolder;
import model.ListItemInfo;

/**
 * An entry of a drag-sortable list: where it is laid out (top and centre), how far it is being
 * dragged, where the drag started and whether its view is hidden while a copy is dragged.
 */
public class SortItemInfo<T> extends ListItemInfo<T> {
    public int top;
    public int centerY;
    public int dragOffset;
    public float touchStartY;
    public boolean hidden;

    public SortItemInfo(ItemHolder holder, T data, int position) {
        super(holder, data, position);
    }
}
