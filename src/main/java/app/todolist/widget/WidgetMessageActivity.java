/*
 * Handles one widget request and then closes. onCreate waits until TaskManager has loaded, then
 * handleAction decodes the code. Refresh codes go to WidgetUpdater. The VIP, calendar and count
 * codes go to fixed screens. Settings codes go to openSettings. All other codes are routed by
 * their last digit to create, handleListClick or the main page. finish runs in a finally block, so
 * the activity closes even when handling throws.
 */
package app.todolist.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.todolist.activity.BaseActivity;
import app.todolist.activity.WidgetCountSettingActivity;
import app.todolist.activity.WidgetSkinSettingActivity4x3;
import app.todolist.activity.WidgetSkinSettingActivity4x4;
import app.todolist.activity.WidgetSkinSettingActivityLite;
import app.todolist.activity.WidgetSkinSettingActivityMonth;
import app.todolist.activity.WidgetSkinSettingActivityVip;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import app.widget.WidgetUpdater;

import callback.LoadCallback;

/**
 * Invisible trampoline behind every widget tap. The providers put their request code in
 * "widget_action_type": the last digit tells the button (1 list row, 2 create, 3 settings, 4 title,
 * 5/6 refresh or the VIP lock), the digit before it the widget (0 4x4, 1 4x3, 2 lite, 3 VIP week,
 * 4 month); settings codes carry a seventh digit, 300000 is the count widget. The task list is
 * loaded first, since a tap can start the app process.
 */
public class WidgetMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The intent is captured as final so that the callback, which may run later, still reads
        // the launching intent.
        TaskManager.getInstance().loadData(new LoadCallback() {
            @Override
            public void onLoaded() {
                try {
                    handleAction(intent);
                } finally {
                    finish();
                }
            }
        });
    }

    public void handleAction(Intent intent) {
        // A missing intent or extra gives 0, which matches no case and ends at openMainPage.
        int actionType = intent == null ? 0 : intent.getIntExtra("widget_action_type", 0);
        if (actionType >= 1000000) {
            // For example, 1000013 / 10 is 100001 and % 10 gives 1, so it opens the 4x3 screen;
            // the app widget ID goes along.
            openSettings((actionType / 10) % 10, intent.getIntExtra("app_widget_id", 0));
            return;
        }
        switch (actionType) {
            // Refresh taps only redraw and open no screen; the full code, not just the widget
            // digit, is handed to the updater.
            case 100006:
            case 100015:
            case 100025:
            case 100036:
            case 100045:
                WidgetUpdater.sendUpdateForType(this, actionType);
                return;
            // A last digit of 5 means refresh for some widgets and the VIP lock for these two, so
            // the full code has to decide.
            case 100005:
            case 100035:
                BaseActivity.handleTodoUrl(this, "todopage://home/vip");
                return;
            case 100041:
                String dateStr = intent.getStringExtra("date_str");
                // A missing date gives an empty date parameter rather than the text "null".
                BaseActivity.handleTodoUrl(this, "todopage://home/calendar?date=" + (dateStr == null ? "" : dateStr));
                return;
            case 300000:
                Intent setUp = new Intent(this, WidgetCountSettingActivity.class);
                // The settings screens read "appWidgetId", while the widget sent "app_widget_id".
                setUp.putExtra("appWidgetId", intent.getIntExtra("app_widget_id", 0));
                BaseActivity.startActivitySafe(this, setUp);
                return;
            default:
                break;
        }
        // For example, 100012 ends in 2 and opens the create page, and 100001 ends in 1 and goes
        // to handleListClick. Everything else, such as title taps (4), opens the main page.
        int button = actionType % 10;
        if (actionType != 300000 && button == 2) {
            BaseActivity.handleTodoUrl(this, "todopage://home/create");
        } else if (actionType != 300000 && button == 1) {
            handleListClick(intent);
        } else {
            BaseActivity.openMainPage(this);
        }
    }

    public void handleListClick(Intent intent) {
        // A tap without an ID gives -1. If the lookup finds no task, the toggle is skipped, but
        // the widgets are still refreshed.
        long taskId = intent.getLongExtra("task_entry_id", -1L);
        if (intent.getBooleanExtra("finish_change", false)) {
            TaskBean task = TaskManager.getInstance().findTaskById(taskId);
            if (task != null) {
                // Flips the current state, so a second tap on the same row undoes the first.
                TaskManager.getInstance().setTaskFinish(this, task, !task.isFinish(), true);
            }
            // Every widget is refreshed, not only the one that was tapped.
            WidgetUpdater.broadcastUpdateAll();
        } else if (intent.getBooleanExtra("task_click", false)) {
            BaseActivity.handleTodoUrl(this, "todopage://home/detail/task?taskId=" + taskId);
        } else if (intent.getBooleanExtra("label_click", false)) {
            BaseActivity.handleTodoUrl(this, "todopage://home/create");
        } else {
            BaseActivity.openMainPage(this);
        }
    }

    /**
     * widget is the tens digit taken in handleAction; 0 and any unknown digit open the 4x4 screen.
     */
    public void openSettings(int widget, int appWidgetId) {
        Class<?> target;
        if (widget == 1) {
            target = WidgetSkinSettingActivity4x3.class;
        } else if (widget == 2) {
            target = WidgetSkinSettingActivityLite.class;
        } else if (widget == 3) {
            target = WidgetSkinSettingActivityVip.class;
        } else if (widget == 4) {
            target = WidgetSkinSettingActivityMonth.class;
        } else {
            target = WidgetSkinSettingActivity4x4.class;
        }
        Intent settings = new Intent(this, target);
        settings.putExtra("appWidgetId", appWidgetId);
        BaseActivity.startActivitySafe(this, settings);
    }
}
