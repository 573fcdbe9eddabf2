/*
 * Shows a drag-to-reorder list of categories in which each row's more button opens a popup to
 * edit, show or hide, or delete that category. Rows come from TaskManager's sorted categories,
 * filtered by getVisibleCategories. Dragging sets orderChanged, and saveCategoryOrder then
 * renumbers the adapter's items from 1 and saves them through TaskManager; until a move has
 * happened it does nothing. selectedCategory is set when a popup opens and is read by the popup's
 * menu handler and by the delete dialog.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.adapter2.CategoryManageAdapter;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.util.DialogHelper;
import app.todolist.util.PopupListHelper;
import app.dialog.DialogHelper.DialogBuilder;
import app.model.ItemSpan;
import popup.PopupBuilder;
import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;
import touch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class CategoryMagActivity extends BaseActivity implements CategoryManageAdapter.OnCategoryMoreListener {

    /**
     * Set by the first drag move and never reset here, so after any move each later
     * saveCategoryOrder call renumbers and saves the whole list again.
     */
    public boolean orderChanged;
    public CategoryManageAdapter adapter;
    /**
     * The delete dialog's listener reads this field when its button is tapped, not the value it
     * had when the dialog opened.
     */
    public TaskCategory selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorymag);
        setToolbarTitleRes(R.string.manage_categories);
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps categories whose index is not 1 and whose status is 0, in the order
     * getSortedCategories returns; a category with index 1 is dropped whatever its status.
     */
    public List<TaskCategory> getVisibleCategories() {
        List<TaskCategory> list = new ArrayList<>();
        List<TaskCategory> allList = TaskManager.getInstance().getSortedCategories();
        for (TaskCategory category: allList) {
            if (category.getIndex() != 1) {
                if (category.getStatus() == 0) {
                    list.add(category);
                }
            }
        }
        return list;
    }

    public final void initRecyclerView() {
        RecyclerView categoryRv = (RecyclerView) pageLayer.findView(R.id.categorymag_layout);
        adapter = new CategoryManageAdapter(getVisibleCategories());
        adapter.setMoreListener(this);

        // Nested scrolling is turned off on this list.
        categoryRv.setNestedScrollingEnabled(false);
        categoryRv.setLayoutManager(new LinearLayoutManager(this));
        categoryRv.setAdapter(adapter);
        // onMove changes the adapter at each step of a drag, while storage is written only once
        // the drag ends.
        ItemTouchCallback callback = new ItemTouchCallback(new ItemTouchCallback.ItemTouchListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public boolean onMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // The flag is set before the move so the save at drag end is not skipped.
                orderChanged = true;
                adapter.moveItem(source, target);
                return true;
            }

            @Override
            public void onDragEnd(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Persists the new order after every drag, even one that ended in its starting
                // place, once any move has been made.
                saveCategoryOrder();
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(categoryRv);
        // Save if changed order
        saveCategoryOrder();

        pageLayer.setOnClickListenerById(R.id.create_category_text, view -> {
            onCreateCategoryClick(view);
        });

    }

    private void onCreateCategoryClick(View view) {
        // The callback's category argument is ignored by reloadCategories, which rebuilds the rows
        // from TaskManager.
        showCreateCategory(CategoryMagActivity.this, null, this::reloadCategories);
    }

    private void reloadCategories(TaskCategory category) {
        // Save if changed order
        saveCategoryOrder();

        // The pending order is saved just before this line replaces the adapter's list, whose
        // positions hold that order.
        adapter.setItems(getVisibleCategories());
        adapter.notifyDataSetChanged();
    }

    /**
     * Assigns sort orders by adapter position; e.g. rows C, A, B after a drag get 1, 2 and 3, each
     * with the current time as its update time. An empty list is still passed to saveCategories.
     */
    public final void saveCategoryOrder() {
        if (adapter != null && orderChanged) {
            List<TaskCategory> items = adapter.getItems();
            int sortOrder = 1;
            TaskCategory item;
            for (int i = 0; i < items.size(); i ++) {
                final int adapterPosition = i;
                item = items.get(adapterPosition);
                item.setCategorySortOrder(sortOrder);
                item.setUpdateTime(System.currentTimeMillis());
                sortOrder ++;
            }
            // The whole list is saved in one call, including rows that did not move.
            TaskManager.getInstance().saveCategories(items);
        }
    }

    @Override
    public void onMoreClick(int position, TaskCategory item, View view) {
        // The popup is anchored to the row's more_anchor child rather than to the whole row.
        View anchorView = view.findViewById(R.id.more_anchor);
        List<ItemSpan> popupList = new ArrayList<>();
        // Each ItemSpan holds the action code, read back with getX, and the label resource, later
        // replaced with setY.
        popupList.add(new ItemSpan(ACTION_EDIT, R.string.general_edit));
        // The label reads show when the category is currently hidden or deleted, and hide
        // otherwise.
        popupList.add(new ItemSpan(ACTION_SHOW_HIDE,
                item.isHideOrDelete() ? R.string.show : R.string.hide));
        popupList.add(new ItemSpan(ACTION_DELETE, R.string.general_delete));
        this.selectedCategory = item;
        PopupBuilder popupBuilder = new PopupBuilder();
        // The lambda captures the row position; the popup passes in the chosen ItemSpan and its
        // index within the popup.
        PopupListHelper.showPopupList(this, popupBuilder, anchorView, popupList,
                ((item1, position1) -> onMoreMenuItemClick(popupBuilder, position, item1, position1)));
    }

    private static final int ACTION_EDIT = 0;
    private static final int ACTION_SHOW_HIDE = 1;
    private static final int ACTION_DELETE = 2;

    private void onMoreMenuItemClick(PopupBuilder popupBuilder, int adapterPosition, ItemSpan item, int position) {
        // The popup is dismissed before any action runs, even when no category is selected.
        popupBuilder.dismiss();

        if (selectedCategory == null) {
            return;
        }

        // The action comes from the code stored in the ItemSpan, not from its position in the
        // popup.
        int action = item.getX();
        if (action == ACTION_EDIT) {
            // After the dialog, only the edited category's row is redrawn; the list is not
            // reloaded.
            showCategoryDialog(this, selectedCategory, category -> {
                updateCategoryInAdapter(category);
            }, false);
        } else if (action == ACTION_SHOW_HIDE) {
            // The hide state is flipped from isHideOrDelete, written to storage, redrawn in the
            // row and pushed to TaskManager, in that order.
            selectedCategory.setHide(!selectedCategory.isHideOrDelete());
            selectedCategory.save();
            adapter.notifyCategoryChanged(selectedCategory);
            TaskManager.getInstance().updateCategory(selectedCategory, false);
            // The label is recomputed from the new state, e.g. a category just hidden now reads
            // show.
            item.setY(selectedCategory.isHideOrDelete() ? R.string.show : R.string.hide);
            PopupListHelper.notifyPopupItemChanged(popupBuilder, adapterPosition);
        } else if (action == ACTION_DELETE) {
            EventTracker.getInstance().logEvent("home_more_mag_delete_click");
            Dialog dialog = DialogHelper.createConfirmDialogBuilder(CategoryMagActivity.this)
                    .setTitleRes(R.string.category_delete_title)
                    .setMessageRes(R.string.category_delete_desc)
                    .setConfirmTextRes(R.string.general_delete)
                    .setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int index) {
                            // Index 0 is the confirm button. Each task is detached from the
                            // category, given status 1 and a new update time, saved and dropped from
                            // the active list before the category itself is deleted.
                            if (index == 0) {
                                EventTracker.getInstance().logEvent("home_more_mag_deletebox_delete");
                                // The task list is taken before deleteCategory runs, so every task
                                // of the category is handled first.
                                List<TaskBean> toDeleteList = selectedCategory.getTaskBeanList();
                                for (TaskBean bean : toDeleteList) {
                                    bean.setCategory(null);
                                    bean.setStatus(1);
                                    bean.setUpdateTime(System.currentTimeMillis());
                                    bean.save();
                                    // Each task also leaves TaskManager's active list, so it no
                                    // longer shows among active tasks.
                                    TaskManager.getInstance().activeTasks.remove(bean);
                                }
                                TaskManager.getInstance().deleteCategory(selectedCategory);
                                BaseListAdapter adapter1 = CategoryMagActivity.this.adapter;
                                if (adapter1 != null) {
                                    // The row is removed from the adapter's list by equality; if
                                    // the adapter is null, storage and TaskManager are still
                                    // updated.
                                    adapter1.getItems().remove(selectedCategory);
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                EventTracker.getInstance().logEvent("home_more_mag_deletebox_cancel");
                            }
                        }})
                    .show();

            // The show event is logged only when show returned a dialog that is actually showing.
            if (dialog != null && dialog.isShowing()) {
                EventTracker.getInstance().logEvent("home_more_mag_deletebox_show");
            }
        }
    }

    /**
     * Redraws only the edited category's row, and does nothing before the adapter exists.
     */
    private void updateCategoryInAdapter(TaskCategory category) {
        if (adapter != null) {
            adapter.notifyCategoryChanged(category);
        }
    }
}
