/*
 * Builds the notification settings list and sends row taps and switch toggles to preference
 * writes, dialogs or other settings screens, then updates row values afterwards. createItems
 * builds each row through createNoticeItem. onItemClick and onCheckChanged pick behaviour by the
 * same title keys, and setItemIntValue or setItemStringValue rewrite one row's value by key. The
 * fields hold shared state: the two dialog references stop a second copy from opening,
 * selectedRingtoneIndex and taskRingtoneType hold pending dialog choices, and ringtonePlayer plays
 * previews. The ringtone screens are started with request codes 1018 and 1017, and
 * onActivityResult rereads the stored choice from the matching manager when they return.
 */
package app.todolist.activity;

import app.adapter.ItemHolder;
import app.analytics.EventTracker;
import app.autostart.DeviceChecksKt;
import app.billing.BillingProducts;
import app.dialog.DialogHelper.DialogBuilder;
import app.dialog.DialogItem;
import app.model.ConfirmDialogConfig;
import app.model.TodoRingtone;
import app.notify.PinReminderNotifier;
import app.todolist.MainApplication;
import app.todolist.manager.AlarmRingtoneManager;
import app.todolist.manager.NotificationRingtoneManager;
import app.todolist.manager.RingtonePlayer;
import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;
import app.util.IntentHelper;
import reminder.ReminderScheduler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Settings screen for reminders and ringtones. Every row is keyed by its title string, and the
 * same keys must match in createNoticeItem, onItemClick, onCheckChanged and the setItem*Value
 * calls.
 */
public class SettingNoticeActivity extends BaseSettingsActivity {
    /**
     * Kept so showRingtonePicker can return early while a picker is still showing; it is replaced
     * each time a new picker is built.
     */
    public AlertDialog ringtoneDialog;
    /**
     * Same guard for the reminder type dialog; it stays null if showLayoutDialog returned no
     * dialog.
     */
    public AlertDialog typeDialog;
    /**
     * Raw index last read from or saved to PreferenceStore, not clamped to the list. The confirm
     * handler compares against it, so an unchanged choice writes nothing.
     */
    public int selectedRingtoneIndex;
    /**
     * One player shared by every picker; it plays a preview when an item is checked and is stopped
     * on any dialog button and in onPause.
     */
    public final RingtonePlayer ringtonePlayer = new RingtonePlayer();
    /**
     * Pending choice in the type dialog, using 0 for notification and any other value for alarm,
     * as the labels below map it. It is only written to PreferenceStore on confirm.
     */
    public int taskRingtoneType;

    /**
     * Static so any Activity can show it. clickIndex 0 is handled as the action button: the dialog
     * is dismissed first, then the overlay permission request starts and is logged. Any other
     * index only dismisses.
     */
    public static void showOverlayPermissionDialog(Activity activity) {
        Dialog dialog = DialogHelper.showLayoutDialog(activity,
                R.layout.dialog_permission_float, 0, R.id.dialog_action,
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onButtonClick(AlertDialog shownDialog, int clickIndex) {
                        DialogHelper.dismissDialogSafely(activity, shownDialog);
                        if (clickIndex == 0) {
                            IntentHelper.requestOverlayPermission(activity);
                            EventTracker.getInstance().logEvent("permit_drawover_setnow");
                        }
                    }
                });

        // Both the back-key listener and the show event are skipped when showLayoutDialog returns
        // no dialog.
        if (dialog != null) {
            dialog.setOnKeyListener((d, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventTracker.getInstance().logEvent("permit_drawover_back");
                }
                // Returning false leaves the back key to the dialog's default handling, so the key
                // still goes through and this listener only logs.
                return false;
            });
            EventTracker.getInstance().logEvent("permit_drawover_dialog_show");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitleRes(R.string.setting_notification);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview when the screen leaves the foreground, even if the picker dialog is
        // still open.
        ringtonePlayer.stop();
    }

    /**
     * List order is display order. The two createItem entries split the rows into a task group and
     * a daily group, and every other row comes from createNoticeItem by key.
     */
    @Override
    public List<ConfirmDialogConfig> createItems() {
        List<ConfirmDialogConfig> list = new ArrayList<>();

        list.add(createNoticeItem("tipReminder"));

        list.add(createItem(R.string.task_reminder, true));

        list.add(createNoticeItem("taskReminderType"));

        list.add(createNoticeItem("taskReminderNotification"));

        list.add(createNoticeItem("taskReminderAlarm"));

        list.add(createNoticeItem("screenLock"));

        list.add(createNoticeItem("pinReminder"));

        list.add(createNoticeItem("snooze"));

        list.add(createItem(R.string.daily_reminder, true));

        list.add(createNoticeItem("todoReminder"));
        list.add(createNoticeItem("dailyReminder"));
        return list;
    }

    @Override
    public void onResume() {
        // SettingSnoozeActivity is started with plain startActivity, so no result comes back. The
        // snooze label is reread here each time the screen returns, including the first show.
        super.onResume();
        // 恢复推迟设置
        setItemIntValue("snooze", PreferenceStore.isSnoozeEnable() ? R.string.general_on : R.string.general_off);
    }

    @Override
    public void onItemClick(ConfirmDialogConfig settingItem, int position) {
        // Only these six keys react to a tap. The switch rows are handled in onCheckChanged, and
        // the header rows fall through with no action.
        if ("taskReminderType".equals(settingItem.getTitle())) {
            showTaskReminderTypeDialog(this);
            EventTracker.getInstance().logEvent("setting_noti_remindertype_click");
        } else if ("tipReminder".equals(settingItem.getTitle())) {
            BaseActivity.startActivityOf(this, NotificationHelpActivity.class);
            EventTracker.getInstance().logEvent("setting_noti_notwork_click");
        } else if ("dailyReminder".equals(settingItem.getTitle())) {
            // Only the dailyReminder key reaches showRingtonePicker, so the task branch inside it
            // is not taken from here.
            showRingtonePicker(settingItem.getTitle());
            EventTracker.getInstance().logEvent("setting_noti_dailyringt_click");
        } else if ("taskReminderNotification".equals(settingItem.getTitle())) {
            // The request codes must match the branches in onActivityResult, or the row label will
            // not refresh when the screen returns.
            startActivityForResult(new Intent(this, SettingRingtoneNotificationActivity.class), 1018);
            EventTracker.getInstance().logEvent("setting_noti_taskringt_click");
        } else if ("taskReminderAlarm".equals(settingItem.getTitle())) {
            startActivityForResult(new Intent(this, SettingRingtoneAlarmActivity.class), 1017);
            EventTracker.getInstance().logEvent("setting_noti_alarmringt_click");
        } else if ("snooze".equals(settingItem.getTitle())) {
            startActivity(new Intent(this, SettingSnoozeActivity.class));
            EventTracker.getInstance().logEvent("setting_noti_snooze_click");
        }
    }

    @Override
    public boolean onCheckChanged(ConfirmDialogConfig settingItem, boolean isChecked) {
        // The return value is the state the switch should show. It is normally isChecked, false
        // when screenLock is refused, and the inverse for any unknown key.
        boolean result = isChecked;
        if ("todoReminder".equals(settingItem.getTitle())) {
            EventTracker.getInstance().logEvent("setting_noti_remindertime_click");
            // 提醒事项
            PreferenceStore.setReminderEnable(isChecked);
            // 执行提醒
            ReminderScheduler.getInstance().start(this);
            if (isChecked) {
                EventTracker.getInstance().logEvent("setting_noti_reminder_switchon");
            } else {
                EventTracker.getInstance().logEvent("setting_noti_reminder_switchoff");
            }
        } else if ("pinReminder".equals(settingItem.getTitle())) {
            // 常驻通知栏
            PreferenceStore.setResidentBarEnable(isChecked);
            if (isChecked) {
                EventTracker.getInstance().logEvent("setting_noti_pinnoti_switchon");
            } else {
                EventTracker.getInstance().logEvent("setting_noti_pinnoti_switchoff");
            }
            // Called after the flag is stored, in both directions, so it runs with the updated
            // preference.
            PinReminderNotifier.showPinNotification(this);
        } else if ("screenLock".equals(settingItem.getTitle())) {
            EventTracker.getInstance().logEvent("setting_noti_screen_click");
            if (isChecked) {
                // Without a purchase this returns false before PreferenceStore.setScreenLock runs. The
                // switch snaps back off, nothing is stored, and the VIP screen opens instead.
                if (!BillingProducts.hasAnyPurchase()) {
                    result = false;
                    BaseActivity.startVip(this, "screenlock");
                    return result;
                }
                EventTracker.getInstance().logEvent("setting_noti_screen_click_on");
            } else {
                EventTracker.getInstance().logEvent("setting_noti_screen_click_off");
            }
            // 亮屏弹出提醒事项
            PreferenceStore.setScreenLock(isChecked);

            // 如果打开功能，显示权限弹框
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    showOverlayPermissionDialog(this);
                }
            }
        } else {
            // Returning the inverse of isChecked for any other key makes the switch flip back.
            result = !isChecked;
        }
        return result;
    }

    /**
     * The list is built as index 0 system default, index 1 app fallback, then device ringtones in
     * load order, so the stored index is a position in this list. Only a confirm with a changed
     * index is saved.
     */
    public final void showRingtonePicker(String title) {
        if (ringtoneDialog != null && ringtoneDialog.isShowing()) {
            return;
        }

        // Skips showing a dialog on an activity that is closing, where showing it could fail.
        if (isFinishing() || isDestroyed()) return;

        int ringtoneTitleRes = R.string.daily_reminder_ringtone;

        // Any title other than dailyReminder uses the task reminder preference and the
        // task_reminder_notification dialog title.
        if ("dailyReminder".equals(title)) {
            selectedRingtoneIndex = PreferenceStore.getDailyReminder();
        } else {
            ringtoneTitleRes = R.string.task_reminder_notification;
            selectedRingtoneIndex = PreferenceStore.getTaskReminder();
        }

        List<DialogItem> ringtoneList = new ArrayList<>();
        ringtoneList.add(new DialogItem().setTitleRes(R.string.setting_lan_system_default)
                        .putExtra("ringtone", NotificationRingtoneManager.getDefaultRingtone(this)));
        ringtoneList.add(new DialogItem().setTitleRes(R.string.todo_default)
                .putExtra("ringtone", NotificationRingtoneManager.getFallbackRingtone(this)));

        // When isColorOsDeviceCompat returns true, only the two fixed entries appear, so a stored
        // index of 2 or more is clamped to 0 below.
        if (!DeviceChecksKt.isColorOsDeviceCompat()) {
            List<Ringtone> list = NotificationRingtoneManager.loadRingtones(this);
            for (int i = 0; i < list.size(); i++) {
                Ringtone ringtone = list.get(i);
                DialogItem item = new DialogItem();
                item.putExtra("ringtone", ringtone);
                // A null ringtone still gets an item without a title, which keeps later indices in
                // line with the loaded list.
                if (ringtone != null) {
                    item.setTitle(ringtone.getTitle(MainApplication.getInstance()));
                }
                ringtoneList.add(item);
            }
        }

        // Example: a stored index of 5 with only 3 entries checks entry 0. selectedRingtoneIndex
        // still holds 5, so confirming entry 0 counts as a change and is saved.
        int selectedIndex = selectedRingtoneIndex;
        if (selectedIndex < 0 || selectedIndex >= ringtoneList.size()) {
            selectedIndex = 0;
        }
        if (selectedIndex >= 0 && selectedIndex < ringtoneList.size()) {
            ringtoneList.get(selectedIndex).setChecked(true);
        }

        // Build and show dialog
        ringtoneDialog = DialogHelper.createSingleChoiceDialogBuilder(this)
                .setTitleRes(ringtoneTitleRes)
                .setConfirmTextRes(R.string.general_select)
                .setItems(ringtoneList)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onItemCheckChanged(AlertDialog dialog, DialogItem item, boolean isChecked) {
                        // Plays only when an item becomes checked, so the callback for the item
                        // being unchecked does not start a second sound.
                        super.onItemCheckChanged(dialog, item, isChecked);
                        if (isChecked) {
                            ringtonePlayer.play(item);
                        }
                    }

                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder view, int clickIndex) {
                        // Stops the preview on every button before anything is saved.
                        ringtonePlayer.stop();

                        // Get current selected index
                        int currentSelectedIndex = DialogHelper.findSelectedIndex(ringtoneList);

                        // clickIndex 0 is the select button. Cancel, or confirming the same index,
                        // leaves storage and the row untouched.
                        if (clickIndex == 0 && selectedRingtoneIndex != currentSelectedIndex) {
                            if ("dailyReminder".equals(title)) {
                                PreferenceStore.setDailyReminder(SettingNoticeActivity.this, currentSelectedIndex);
                                // The daily branch logs only the two fixed entries, while the task
                                // branch below also logs "other" for device ringtones.
                                if (currentSelectedIndex == 0) {
                                    EventTracker.getInstance().logEvent("setting_noti_dailyringt_select_system");
                                } else if (currentSelectedIndex == 1) {
                                    EventTracker.getInstance().logEvent("setting_noti_dailyringt_select_todo");
                                }
                            } else {
                                PreferenceStore.setTaskReminder(SettingNoticeActivity.this, currentSelectedIndex);
                                if (currentSelectedIndex == 0) {
                                    EventTracker.getInstance().logEvent("setting_noti_taskringt_select_system");
                                } else if (currentSelectedIndex == 1) {
                                    EventTracker.getInstance().logEvent("setting_noti_taskringt_select_todo");
                                } else {
                                    EventTracker.getInstance().logEvent("setting_noti_taskringt_select_other");
                                }
                            }
                            // The two fixed entries carry a titleRes and device ringtones carry a
                            // plain title, so the row value is set through whichever one exists.
                            DialogItem item = ringtoneList.get(currentSelectedIndex);
                            int titleRes = item.getTitleRes();
                            String ringtoneTitle = item.getTitle();
                            if (titleRes != 0) {
                                SettingNoticeActivity.this.setItemIntValue(title, titleRes);
                            } else {
                                SettingNoticeActivity.this.setItemStringValue(title, ringtoneTitle);
                            }

                            // Updated only after a save, so reopening and confirming the same
                            // entry is treated as unchanged.
                            selectedRingtoneIndex = currentSelectedIndex;
                        }
                    }
                })
                .show();
    }

    /**
     * Loads the stored type into taskRingtoneType, presets the radios, icon and description from
     * it, and keeps them in sync while the dialog is open. Only confirm stores the value and
     * relabels the row.
     */
    public final void showTaskReminderTypeDialog(Activity activity) {
        if (typeDialog != null && typeDialog.isShowing()) {
            return;
        }
        taskRingtoneType = PreferenceStore.getTaskRingtoneType();
        typeDialog = DialogHelper.showLayoutDialog(activity,
                R.layout.dialog_task_reminder_type,
                R.id.dialog_cancel, R.id.dialog_confirm,
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onButtonClick(AlertDialog shownDialog, int clickIndex) {
                        if (clickIndex == 0) {
                            PreferenceStore.setTaskRingtoneType(taskRingtoneType);
                            // Same mapping as createNoticeItem: 0 shows notification and any other
                            // value shows alarm.
                            setItemIntValue("taskReminderType", taskRingtoneType == 0 ? R.string.general_notification : R.string.general_alarm);
                        }
                        // Dismisses after both confirm and cancel; on cancel the pending
                        // taskRingtoneType is dropped and reloaded next time.
                        DialogHelper.dismissDialogSafely(activity, shownDialog);
                    }
                });

        if (typeDialog != null) {
            ImageView ringtoneTypeIcon = typeDialog.findViewById(R.id.reminder_ringtone_type_icon);
            View reminderTypeDesc = typeDialog.findViewById(R.id.reminder_type_icon_desc);

            RadioButton notificationOption = typeDialog.findViewById(R.id.dialog_option_notification);
            RadioButton alarmOption = typeDialog.findViewById(R.id.dialog_option_alarm);

            // If either radio is missing, nothing is preset or wired, and confirm saves the stored
            // value unchanged.
            if (notificationOption != null && alarmOption != null) {
                // A stored value other than 0 or 1 checks neither radio, while the icon below
                // still shows the alarm image.
                if (taskRingtoneType == 0) {
                    notificationOption.setChecked(true);
                } else if (taskRingtoneType == 1) {
                    alarmOption.setChecked(true);
                }

                ViewUtils.setImageResourceSafe(ringtoneTypeIcon,
                        taskRingtoneType == 0 ? R.drawable.due_ic_reminder : R.drawable.reminder_type_icon_alarm);
                ViewUtils.setVisibilityIfChanged(reminderTypeDesc, taskRingtoneType == 0 ? View.VISIBLE : View.GONE);

                // Reads both buttons instead of buttonView, so whichever of the two callbacks runs
                // last gives the same result. If both report checked, notification (0) wins.
                CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                    if (alarmOption.isChecked()) {
                        taskRingtoneType = 1;
                    }
                    if (notificationOption.isChecked()) {
                        taskRingtoneType = 0;
                    }
                    ViewUtils.setImageResourceSafe(ringtoneTypeIcon,
                            taskRingtoneType == 0 ? R.drawable.due_ic_reminder : R.drawable.reminder_type_icon_alarm);
                    ViewUtils.setVisibilityIfChanged(reminderTypeDesc, taskRingtoneType == 0 ? View.VISIBLE : View.GONE);
                };

                // Attached after the preset setChecked calls, so presetting does not run the
                // listener; the icon and description were already set above.
                notificationOption.setOnCheckedChangeListener(listener);
                alarmOption.setOnCheckedChangeListener(listener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes the row. The stored choice is read back from
        // NotificationRingtoneManager instead of from the returned Intent.
        if (requestCode == 1018) {
            // 任务提醒的铃声
            if (resultCode == Activity.RESULT_OK) {
                TodoRingtone ringtoneInfo = NotificationRingtoneManager.getSelectedRingtoneInfo(this);
                int titleRes = ringtoneInfo.getTitleResId();
                String ringtone = ringtoneInfo.getTitle();
                if (titleRes != 0) {
                    setItemIntValue("taskReminderNotification", titleRes);
                } else {
                    setItemStringValue("taskReminderNotification", ringtone);
                }
            }
        } else if (requestCode == 1017) {
            // Same flow for the alarm screen, reading from AlarmRingtoneManager.
            if (resultCode == Activity.RESULT_OK) {
                TodoRingtone ringtoneInfo = AlarmRingtoneManager.getSelectedRingtoneInfo(this);
                int titleRes = ringtoneInfo.getTitleResId();
                String ringtone = ringtoneInfo.getTitle();
                if (titleRes != 0) {
                    setItemIntValue("taskReminderAlarm", titleRes);
                } else {
                    setItemStringValue("taskReminderAlarm", ringtone);
                }
            }
        }
    }

    /**
     * Builds one row for a key. Ringtone rows show the value through setMessageResId when it is a
     * string resource and through setPositiveText when it is a plain title. Unknown keys return
     * null, which createItems adds to the list as-is.
     */
    public ConfirmDialogConfig createNoticeItem(String title) {
        ConfirmDialogConfig.Builder builder = new ConfirmDialogConfig.Builder();
        builder.setTitle(title);

        if ("tipReminder".equals(title)) {
            return builder.setTitleResId(R.string.auto_start_reminder_title)
                    .setMessageResId(R.string.auto_start_reminder_desc)
                    .setPositiveResId(R.drawable.ic_notification_help)
                    .build();
        }
        // The label reflects the stored type: 0 gives notification, any other value gives alarm.
        if ("taskReminderType".equals(title)) {
            return builder.setTitleResId(R.string.task_ringtone_type)
                    .setMessageResId(PreferenceStore.getTaskRingtoneType() == 0 ? R.string.general_notification : R.string.general_alarm)
                    .build();
        }
        if ("todoReminder".equals(title)) {
            return builder
                    .setIconResId(2)
                    .setTitleResId(R.string.todo_reminder)
                    .setMessageResId(R.string.todo_reminder_des)
                    .setCancelable(PreferenceStore.isReminderEnable())
                    .build();
        }
        // Uses the same titleRes-or-title rule as the picker confirm and onActivityResult, so a
        // live update matches what a rebuilt list would show.
        if ("dailyReminder".equals(title)) {
            builder.setTitleResId(R.string.daily_reminder_ringtone);
            TodoRingtone ringtoneInfo = NotificationRingtoneManager.getRingtoneInfo(this, PreferenceStore.getDailyReminder());
            int titleRes = ringtoneInfo.getTitleResId();
            String ringtone = ringtoneInfo.getTitle();
            if (titleRes != 0) {
                return builder.setMessageResId(titleRes).build();
            } else {
                return builder.setPositiveText(ringtone).build();
            }
        }
        if ("taskReminderNotification".equals(title)) {
            builder.setTitleResId(R.string.task_reminder_notification);
            TodoRingtone ringtoneInfo = NotificationRingtoneManager.getSelectedRingtoneInfo(this);
            int titleRes = ringtoneInfo.getTitleResId();
            String ringtone = ringtoneInfo.getTitle();
            if (titleRes != 0) {
                return builder.setMessageResId(titleRes).build();
            } else {
                return builder.setPositiveText(ringtone).build();
            }
        }
        if ("taskReminderAlarm".equals(title)) {
            builder.setTitleResId(R.string.task_reminder_alarm);
            TodoRingtone ringtoneInfo = AlarmRingtoneManager.getSelectedRingtoneInfo(this);
            // A null result from AlarmRingtoneManager gives an empty value instead of a label.
            if (ringtoneInfo != null) {
                int titleRes = ringtoneInfo.getTitleResId();
                String ringtone = ringtoneInfo.getTitle();
                if (titleRes != 0) {
                    return builder.setMessageResId(titleRes).build();
                } else {
                    return builder.setPositiveText(ringtone).build();
                }
            } else {
                return builder.setPositiveText("").build();
            }
        }
        // The only row built with setDismissOnTouch(true).
        if ("screenLock".equals(title)) {
            return builder
                    .setIconResId(2)
                    .setTitleResId(R.string.screenlock_title)
                    .setMessageResId(R.string.screenlock_desc)
                    .setDismissOnTouch(true)
                    .setCancelable(PreferenceStore.isScreenLock())
                    .build();
        }
        if ("pinReminder".equals(title)) {
            return builder
                    .setIconResId(2)
                    .setMessageResId(R.string.add_notification_bar_des)
                    .setTitleResId(R.string.add_notification_bar)
                    .setCancelable(PreferenceStore.isResidentBarEnable())
                    .build();
        }
        // This value is also rewritten in onResume, because the snooze screen returns no result.
        if ("snooze".equals(title)) {
            return builder
                    .setTitleResId(R.string.snooze_reminder)
                    .setMessageResId(PreferenceStore.isSnoozeEnable() ? R.string.general_on : R.string.general_off)
                    .build();
        }
        return null;
    }

}
