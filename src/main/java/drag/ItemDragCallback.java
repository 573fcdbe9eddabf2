/*
 * Adapts ItemTouchHelper's callback to a listener. The movement flags allow only vertical
 * dragging. Each onMove is forwarded, and the listener's answer tells the helper whether to keep
 * the swap. The end of a gesture reaches the listener through two separate calls: clearView for
 * the released row, and onSelectedChanged with the idle state for the drag as a whole. A null
 * listener refuses every move and drops both end notices.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a vertical list, used with ItemTouchHelper: a long press lifts a row, and
 * each move over another row is handed to the listener. Swiping is off.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * Told when a dragged row passes another (return true if the move was made), when a row is
     * let go, and when the drag has ended.
     */
    public interface OnItemDragListener {
        boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        void onDragFinished();
    }

    public final OnItemDragListener listener;

    public ItemDragCallback(OnItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags UP|DOWN and swipe flags 0: rows move only vertically, and no swipe direction
        // is ever enabled.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper the swap did not happen, so the dragged row keeps
        // its place.
        return listener != null && listener.onItemMove(source, target);
    }

    /**
     * Required by the abstract callback; not reached while the swipe flags are 0 and swiping is
     * disabled.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The idle state marks the end of the whole gesture, so onDragFinished fires once per drag
        // rather than once per row passed. super runs first so the helper's own handling is kept.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && listener != null) {
            listener.onDragFinished();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super.clearView resets the row's translation and elevation before the listener restyles
        // it.
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onItemClear(recyclerView, viewHolder);
        }
    }
}
