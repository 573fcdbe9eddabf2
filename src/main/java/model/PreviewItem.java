/*
 * Models home list rows by an integer type code, with helpers that classify a row and map between
 * section ids and task-row types. Dragging a task changes its type and then rebuilds the task
 * order through TaskManager.
 */
package model;

import androidx.fragment.app.FragmentActivity;

import app.adapter.ItemHolder;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;

/**
 * One row of the home task list (HomeTaskFragment.buildHomeItems), also handed to the printer.
 * Types 1 to 4 are the section headers Previous, Today, Future and Completed today, 5 is the
 * all-done banner, 6 the "more done" row, and 10 to 13 are task rows (section id plus 9). A row
 * holds either a task or a title string resource.
 */
public class PreviewItem {
    /**
     * Type is mutable: a drag across sections rewrites it, so the row's classification follows its
     * current section.
     */
    public int type;
    public int titleRes;
    public TaskBean task;
    /**
     * The holder this row was last bound to; set by the adapter.
     */
    public ItemHolder holder;

    public PreviewItem(int type, int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }

    public PreviewItem(int type, TaskBean task) {
        this.type = type;
        this.task = task;
    }

    public int getType() {
        return type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public TaskBean getTask() {
        return task;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSectionHeader() {
        // Only rows built without a task count here, so headers come from the title-string
        // constructor.
        return task == null && type >= 1 && type <= 4;
    }

    public boolean isSpecial() {
        return type == 5;
    }

    public boolean isCompletedHeader() {
        return type == 6;
    }

    /**
     * The all-done banner is shown once; closing it drops the row from the list.
     */
    public boolean isRemoved() {
        return isSpecial();
    }

    /**
     * Section id 1 to 4 of this row: a header's own type, a task row's type minus 9.
     */
    public int getSectionType() {
        // A Today task row has type 11 and gives 11 − 9 = 2; a Today header already has type 2.
        return task != null ? type - 9 : type;
    }

    /**
     * A task row dragged across a section label takes the row type of the new section.
     */
    public void setSectionType(int fromSection, Integer toSection) {
        // Header rows, a null target and a drop into the same section all leave the type
        // unchanged; moving a task from section 2 to section 3 sets type 12. toSection is unboxed
        // only after its null check.
        if (task != null && toSection != null && fromSection != toSection) {
            type = toSection + 9;
        }
    }

    /**
     * Called when a drag ends: the dragged order becomes the stored manual order.
     */
    public void saveSortOrder(FragmentActivity activity) {
        // Only task rows trigger the rebuild; header and banner rows do nothing here.
        if (task != null) {
            TaskManager.getInstance().rebuildTaskChain();
        }
    }
}
