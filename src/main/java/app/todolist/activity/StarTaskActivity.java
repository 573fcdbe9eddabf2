/*
 * Shows a list of flagged tasks drawn from two sources, calendar events and ordinary tasks, and
 * keeps only those whose isPriority is true. refreshTaskList rebuilds the adapter, with unfinished
 * items first and finished items after; when nothing qualifies it shows an empty-state image and
 * text instead. Clicks, finish toggles and priority changes arrive through the TaskActionListener
 * callbacks. Each is routed by isEvent to CalendarEventManager or to TaskManager and the task
 * detail screens. Many of the callbacks have empty bodies, so those list actions do nothing on
 * this screen.
 */
package app.todolist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import action.TaskActionListener;

import app.todolist.adapter.StarTasksAdapter;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import app.todolist.manager.CalendarEventManager;

import app.notify.HomeTaskFragment;

import calendar.CalendarEvent;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import model.PreviewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's listener; setListener(this) in refreshTaskList wires it to every new
 * adapter.
 */
public class StarTaskActivity extends BaseActivity implements TaskActionListener {

    public RecyclerView recyclerView;
    public View emptyImageLayout;
    public TextView emptyTextView;
    /**
     * Replaced by a new instance on every non-empty refresh; when a refresh finds no items it
     * keeps its previous value.
     */
    public StarTasksAdapter adapter;

    public void onEventSaved(TaskBean bean, boolean isUpdate) {
    }

    @Override
    public void onTaskClick(TaskBean taskBean) {
        // Events carry their own CalendarEvent and open through the calendar manager; an event
        // without one does nothing on click.
        if (taskBean.isEvent()) {
            CalendarEvent calendarEvent = taskBean.calendarEvent;
            if (calendarEvent != null) {
                CalendarEventManager.openCalendarEvent(this, calendarEvent.getId());
            }
        } else {
            // isResultPending is set to true after launching, so a second tap cannot open another
            // detail screen while a result is still awaited.
            if (isResultPending()) {
                return;
            }
            // Templates and ordinary tasks open different detail screens, but both get the same
            // extras and request code.
            Class clazz = taskBean.isTemplate() ? TaskTplDetailActivity.class : TaskDetailActivity.class;
            Intent intent = new Intent(this, clazz);
            intent.putExtra("task_entry_id", taskBean.getId());
            intent.putExtra("fromPage", "page_taskList");
            startActivityForResult(intent, 1016);
            setResultPending(true);
        }
    }

    public void onSelectionChanged(boolean isAllSelected) {
    }

    @Override
    public void onTaskFinishChanged(TaskBean taskBean, boolean isFinished, int position) {
        // For events the new state is persisted and the whole list is rebuilt, so the row moves
        // between the unfinished and finished groups. For tasks, the row is only redrawn before
        // TaskManager toggles it, so it keeps its place until the next refresh.
        if (taskBean.isEvent()) {
            taskBean.setFinish(isFinished);
            CalendarEventManager.getInstance().updateFinishStatus(taskBean);
            refreshTaskList();
        } else {
            taskBean.setChanged(true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            TaskManager.getInstance().toggleTaskFinish(StarTaskActivity.this, taskBean, isFinished);
        }
    }

    @Override
    public void onPriorityChanged(TaskBean taskBean, boolean isPriority) {
        // Persists the already-changed bean; the list is not rebuilt, so an item whose flag was
        // cleared stays visible until the next refresh.
        if (taskBean.isEvent()) {
            CalendarEventManager.getInstance().updatePriority(taskBean);
        } else {
            TaskManager.getInstance().updateActiveTask(taskBean);
        }
    }

    public void onMoreClick(TaskBean taskBean, int position, View anchor) {
        HomeTaskFragment.showSymbolPicker(this, taskBean, anchor);
    }

    public void onItemLongClick(PreviewItem item, TaskBean bean, int pos) {

    }

    public void onItemMoved(PreviewItem removedItem, TaskBean bean, int pos) {

    }

    public void onItemSwiped(PreviewItem item, int pos) {

    }

    @Override
    public void onCompletedHintClick() {
    }

    @Override
    public void onCloseCompletedClick() {
    }

    public void onLoadMore() {

    }

    public void onEditModeChanged(boolean inEditMode) {

    }

    public void onFilterChanged(boolean hasFilter) {

    }

    public void onSearchToggled(boolean isSearchOpen) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_task);
        setToolbarTitleRes(R.string.star_tasks);
        findViews();
        refreshTaskList();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Returns true for any menu item, so no item falls through to the base class handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    public void findViews() {
        recyclerView = findViewById(R.id.star_task_layout);
        emptyImageLayout = findViewById(R.id.star_tasks_empty_img_layout);
        emptyTextView = findViewById(R.id.star_tasks_empty_text);
    }

    /**
     * Requires findViews to have run first, because it touches the empty-state views and the
     * RecyclerView on both branches.
     */
    public final void refreshTaskList() {
        List<TaskBean> eventTaskList = CalendarEventManager.getInstance().getPriorityTasks();
        List<TaskBean> taskBeanList = TaskManager.getInstance().getVisibleTasks();
        // Visible tasks are appended onto the list returned for events, so both sources go through
        // a single filtering loop.
        eventTaskList.addAll(taskBeanList);
        List<TaskBean> finishTaskList = new ArrayList<>();
        List<TaskBean> unfinishedTaskList = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (TaskBean task : eventTaskList) {
            // Only items flagged as priority survive, and the finish state decides which group
            // each one joins.
            if (task.isPriority()) {
                if (task.isFinish()) {
                    finishTaskList.add(task);
                } else {
                    unfinishedTaskList.add(task);
                }
            }
        }
        // Unfinished items are sorted by creation time, newest first, and finished items by finish
        // time. With two unfinished and one finished item, items becomes [unfinished, unfinished,
        // finished].
        TaskManager.getInstance().sortByCreateDesc(unfinishedTaskList);
        TaskManager.getInstance().sortByFinishTime(finishTaskList);
        items.addAll(unfinishedTaskList);
        items.addAll(finishTaskList);
        if (items.size() > 0) {
            emptyImageLayout.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are attached on every refresh rather than updating
            // the existing adapter in place.
            adapter = new StarTasksAdapter(this, items);
            adapter.setListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            emptyImageLayout.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

}
