/*
 * Callbacks a task list adapter makes on its host, in three groups: taps on a task row,
 * slide-button actions that also receive the row's PreviewItem, and section header expand/collapse
 * toggles that pass the new state.
 */
package listener;

import android.view.View;

import app.todolist.bean.TaskBean;

import model.PreviewItem;

/**
 * Row actions of TaskListAdapter2, taken by the home list and the search panel.
 */
public interface TaskActionListener {
    void onTaskClick(TaskBean task);

    /**
     * isChecked is the row's new check state and pos is its position in the list.
     */
    void onTaskCheck(TaskBean task, boolean isChecked, int pos);

    void onTaskStarClick(TaskBean task, boolean isLike);

    void onTaskItemStarClick(TaskBean task, boolean isLike);

    void onTaskSymbolClick(TaskBean task, int pos, View v);

    /** Slide button "skip" of a repeat task. */
    void onTaskSkip(PreviewItem item, TaskBean task, int pos);

    /** Slide button "edit": reschedule the due date. */
    void onTaskReschedule(PreviewItem item, TaskBean task, int pos);

    /** Slide button "delete". */
    void onTaskDelete(PreviewItem item, int pos);

    void onPreviousExpand(boolean isExpand);

    void onTodayExpand(boolean isExpand);

    void onOtherExpand(boolean isExpand);

    void onCompletedExpand(boolean isExpand);

    /** The "more done" row. */
    void onShowAllCompleted();

    /** Close of the all-done banner. */
    void onClearRemovedItems();
}
