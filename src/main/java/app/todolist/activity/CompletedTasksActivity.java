/*
 * Lists completed tasks, optionally limited by a category name and a search text from the
 * launching intent, with a date header string inserted before the first task of each finish date.
 * loadCompletedItems builds this mixed list of header strings and TaskBean objects; the adapter is
 * filled from it on create and refilled after event-bus events, after delete-all and after a task
 * detail screen returns. The activity also takes the adapter's task callbacks: tapping opens a
 * detail screen, unchecking removes the row and toggles the task in TaskManager, and most other
 * callbacks do nothing.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.adapter2.TaskListAdapter;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import listener.TaskActionListener;
import app.todolist.util.DialogHelper;
import app.todolist.util.DateUtils;
import app.dialog.DialogHelper.DialogBuilder;
import app.notify.HomeTaskFragment;
import model.PreviewItem;
import app.adapter.ItemHolder;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Completed tasks list page, showing tasks grouped by finish date.
 */
public class CompletedTasksActivity extends BaseActivity implements TaskActionListener {

    /**
     * Both stay null when the intent lacks the extras; a null searchText turns off the text
     * filter.
     */
    public String categoryName = null;
    public String searchText = null;
    /**
     * Holds the header most recently added, so after a load it is the last date group's header, or
     * "" if no task had a finish time.
     */
    public String lastDateHeader = "";
    public TaskListAdapter adapter;

    /**
     * loadCompletedItems clears and refills this same instance; the adapter keeps its own copy,
     * which onTaskCheck shortens and the delete-all handler reads.
     */
    public final List<Object> items = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_tasks);
        setToolbarTitleRes(R.string.completed_tasks);

        categoryName = getIntent().getStringExtra("category_name");
        searchText = getIntent().getStringExtra("search_text");

        initRecyclerView();

        pageLayer.setOnClickListenerById(R.id.toolbar_delete, view -> onDeleteAllClick(view));
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onEventShare(Object eventBean) {
        // Any event reloads the whole list; an exception is swallowed and the old rows stay.
        try {
            adapter.updateItems(loadCompletedItems());
        } catch (Exception e) {
        }
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.complete_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The first load runs synchronously here, before the adapter is attached.
        adapter = new TaskListAdapter(this, loadCompletedItems());
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
    }

    private void onDeleteAllClick(View view) {
        EventTracker.getInstance().logEvent("allcompleted_deleteall_click");
        Dialog dialog = DialogHelper.createTitleDialogBuilder(this)
                .setTitleRes(R.string.complete_delete_all_desc)
                .setConfirmTextRes(R.string.general_delete)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int index) {
                        // Index 0 is the confirm button.
                        if (index == 0) {
                            List<TaskBean> deleteList = new ArrayList<>();
                            // Only TaskBean entries are collected and header strings are skipped,
                            // so exactly the tasks currently shown, after category and search
                            // filtering, are deleted.
                            for (Object item: adapter.getItems()) {
                                if (item instanceof TaskBean) {
                                    deleteList.add((TaskBean) item);
                                }
                            }
                            TaskManager.getInstance().deleteTasks(deleteList);
                            EventTracker.getInstance().logEvent("allcompleted_deleteall_box_delete");

                            try {
                                // The list is rebuilt from TaskManager after the delete instead of
                                // removing rows one by one.
                                adapter.updateItems(loadCompletedItems());
                            } catch (Exception e) {
                            }
                        } else {
                            EventTracker.getInstance().logEvent("allcompleted_deleteall_box_cancel");
                        }
                    }
                })
                .show();
        // The show event is logged only when show returned a dialog that is showing.
        if (dialog != null && dialog.isShowing()) {
            EventTracker.getInstance().logEvent("allcompleted_deleteall_box_show");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final List<Object> loadCompletedItems() {
        List<Object> list = new ArrayList<>();
        // The category filter is applied by TaskManager; a null categoryName is passed through
        // unchanged.
        List<TaskBean> allList = TaskManager.getInstance().getCompletedTasksByCategory(categoryName);
        for (TaskBean item: allList) {
            // Tasks whose finish time is -1 skip both the search filter and the header step, yet
            // are still added at the end of the loop under whatever header came last.
            if (item.getFinishTime() != -1) {
                // Filter by search text
                if (!StringUtils.isEmpty(searchText) && !item.getAllText().toLowerCase().contains(searchText.toLowerCase())) {
                    continue;
                }
                // Example: finish times Mon, Mon, Tue give "Mon", task1, task2, "Tue", task3.
                String dateHeader = DateUtils.formatDate(item.getFinishTime(), DateUtils.getDayText());
                // contains checks the whole list, so a date seen earlier is not added again;
                // finish dates Mon, Tue, Mon give one Mon header, with the third task placed under
                // Tue.
                if (!list.contains(dateHeader)) {
                    list.add(dateHeader);
                    // Save last date header
                    lastDateHeader = dateHeader;
                }
            }
            list.add(item);
        }
        // The shared items instance is refilled and returned rather than a fresh list.
        items.clear();
        items.addAll(list);
        return items;
    }

    @Override
    public void onTaskClick(TaskBean item) {
        // A tap while a detail screen result is pending is ignored; the flag is set right after
        // launch.
        if (isResultPending()) {
            return;
        }
        boolean isTpl = item.isTemplate();
        // Template tasks open the template detail screen, others the normal detail screen, both
        // keyed by task_entry_id.
        Intent intent = new Intent(this, isTpl ? TaskTplDetailActivity.class : TaskDetailActivity.class);
        intent.putExtra("task_entry_id", item.getId());
        createLauncher(intent).launch(result -> {
            onTaskDetailResult(item, result);
        });
        setResultPending(true);
    }

    private void onTaskDetailResult(TaskBean item, ActivityResult result) {
        try {
            // The list is reloaded only when the task's status is 1 once the detail screen
            // returns; otherwise it is left as it was.
            if (item.getStatus() == 1) {
                // Update item data
                adapter.updateItems(loadCompletedItems());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPreviousExpand(boolean isLongClick) {

    }

    @Override
    public void onTaskItemStarClick(TaskBean item, boolean isChecked) {
    }

    @Override
    public void onTaskSymbolClick(TaskBean item, int checkStatus, View moreView) {
        HomeTaskFragment.showSymbolPicker(this, item, moreView);
    }

    @Override
    public void onTaskStarClick(TaskBean item, boolean priority) {
        // Update priority
        item.setPriority(priority);
        // Priority is set on the object and passed to updateActiveTask, with no reload of this
        // list.
        TaskManager.getInstance().updateActiveTask(item);
    }

    @Override
    public void onTodayExpand(boolean isChecked) {

    }

    @Override
    public void onTaskDelete(PreviewItem previewItem, int index) {
    }

    @Override
    public void onOtherExpand(boolean isChecked) {

    }

    @Override
    public void onTaskCheck(TaskBean item, boolean finished, int position) {
        // Acts only when the new check state differs from the task's stored one.
        if (item.isFinish() != finished) {
            int adapterPosition = adapter.getItems().indexOf(item);
            // A task no longer in the adapter's list is neither removed nor toggled.
            if (adapterPosition == -1) {
                return;
            }
            // The row leaves the page before TaskManager toggles the task; its date header stays
            // even if the group becomes empty.
            adapter.notifyItemRemoved(adapterPosition);
            adapter.getItems().remove(adapterPosition);
            TaskManager.getInstance().toggleTaskFinish(this, item, finished);
        }
    }

    @Override
    public void onTaskSkip(PreviewItem previewItem, TaskBean item, int index) {
    }

    @Override
    public void onTaskReschedule(PreviewItem previewItem, TaskBean item, int index) {
    }

    @Override
    public void onShowAllCompleted() {
    }

    @Override
    public void onClearRemovedItems() {
    }

    @Override
    public void onCompletedExpand(boolean isChecked) {
    }

}
