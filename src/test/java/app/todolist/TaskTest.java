/*
 * Drives task features through their activities and through TaskManager, then checks the results
 * against the LitePal SQLite tables read back by stored(). loadStore runs before each test. It
 * waits out the first load, empties every task-related table and builds a fresh TaskManager over
 * the empty store. reload() rebuilds the manager without clearing tables, to check what a restart
 * keeps. Loading, notes and some saves complete on the main looper, so tests poll or idle it
 * before asserting.
 */
package app.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.notify.DueDateDialog;
import app.todolist.activity.NotesActivity;
import app.todolist.activity.TaskCreateActivity;
import app.todolist.activity.TaskDetailActivity;
import app.todolist.bean.MediaBean;
import app.todolist.bean.RepeatCondition;
import app.todolist.bean.SubTask;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.util.FileUtils;
import app.todolist.util.PreferenceStore;
import app.todolist.view.EditorContainer;
import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/** Tasks: create, due date, detail, attachments, notes, finish, delete, share, and TaskManager's store. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Rebound by every load(), so tests always use the current singleton.
     */
    private TaskManager manager;

    @Before
    public void loadStore() throws Exception {
        load(); // the load the Application started
        // The stand-in keeps its SQLite handle for the whole run: each test starts from empty tables.
        for (Class<?> table : new Class<?>[]{TaskBean.class, TaskCategory.class, SubTask.class,
                RepeatCondition.class, MediaBean.class}) {
            // Emptied before reload(), so the fresh manager starts with no tasks, subtasks, repeat
            // rules or media.
            LitePal.deleteAll(table);
        }
        reload();
    }

    private void reload() throws Exception {
        // Dropping the singleton makes getInstance build a new manager that reads SQLite again.
        TaskManager.instance = null;
        load();
    }

    private void load() throws Exception {
        manager = TaskManager.getInstance();
        // loadData(null) completes later. The loop polls isLoaded up to 300 times at 10 ms (about
        // 3 s), idling the main looper so the completion can run.
        manager.loadData(null);
        for (int i = 0; i < 300 && !manager.isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.isLoaded());
    }

    /** The row read back from SQLite with the given title, or null. */
    private static TaskBean stored(String title) {
        // findAll with eager loading also loads linked rows such as category and media. Tests
        // therefore see what SQLite holds, not the in-memory bean.
        for (TaskBean bean : LitePal.findAll(TaskBean.class, true)) {
            if (title.equals(bean.getTitle())) {
                return bean;
            }
        }
        return null;
    }

    private TaskBean added(String title) {
        TaskBean bean = new TaskBean();
        bean.setTitle(title);
        manager.addTask(bean, true);
        return bean;
    }

    /** A daily task from 2020 with the given creation time (its sync id), not yet added. */
    private static TaskBean daily(String title, long createTime) {
        TaskBean bean = new TaskBean();
        bean.setTitle(title);
        bean.setCreateTime(createTime);
        // Starts at 8:00 on 1 January 2020, long before now, so completing the task must move it
        // forward.
        bean.setTriggerTime(millis(2020, Calendar.JANUARY, 1, 8, 0));
        RepeatCondition condition = new RepeatCondition(1);
        condition.setIntervalCount(1);
        // Saved before linking, so it has a row the task can refer to.
        condition.save();
        bean.setRepeatCondition(condition);
        return bean;
    }

    /** Opens the task's detail screen and, from its due-date row, the due-date dialog. */
    private static DueDateDialog openDueDateDialog(TaskBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_entry_id", bean.getId());
        TaskDetailActivity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // Clicking the due-date row shows DueDateDialog; the fragment can only be found after the
        // main looper runs the transaction.
        activity.findViewById(R.id.detail_due_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DueDateDialog) activity.getSupportFragmentManager().findFragmentByTag(DueDateDialog.TAG);
    }

    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() also zeroes seconds and milliseconds, so the result is exact to the minute. The
        // month is 0-based, as Calendar expects.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void createSavesTheTypedTaskOnTheGivenDayAndCategoryButNotABlankOne() {
        // The selected day is passed as 23:59, and the saved task must keep exactly that time and
        // be marked only-day.
        long day = millis(2030, Calendar.MARCH, 5, 23, 59);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("calendar_select_day", day).putExtra("home_select_category", 1);
        Activity activity = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.task_create_input);
        input.setText("Buy milk");
        activity.findViewById(R.id.task_create_btn).performClick();

        TaskBean saved = stored("Buy milk");
        assertEquals(day, saved.getTriggerTime());
        assertTrue(saved.isOnlyDay());
        assertEquals(manager.getCategoryOptions().get(1).getCategoryName(), saved.getCategory().getCategoryName());
        assertNotNull(manager.findTaskById(saved.getId()));
        // The create screen stays open after saving, ready for another task.
        assertFalse(activity.isFinishing());

        // Spaces only: the second click saves nothing, so exactly one row remains.
        input.setText("   ");
        activity.findViewById(R.id.task_create_btn).performClick();
        assertEquals(1, LitePal.findAll(TaskBean.class, false).size());
    }

    @Test
    public void categoryCreatedFromThePopupIsListedWhenItOpensAgain() {
        TaskCreateActivity activity = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        activity.findViewById(R.id.task_create_category_layout).performClick();
        // Clicks the adapter's last item, which opens the new-category dialog read back next.
        activity.categoryAdapter.itemClickListener.onItemClick(null, activity.categoryAdapter.getItemCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("Groceries");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Idles so the new category is saved before the popup is opened again.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.task_create_category_layout).performClick();
        // Null entries in the adapter list are skipped by the check.
        assertTrue(activity.categoryAdapter.getItems().stream().anyMatch(c -> c != null && "Groceries".equals(c.getCategoryName())));
    }

    @Test
    public void dueDateDialogSetsTomorrowOnTheTask() {
        TaskBean bean = added("Dentist");
        DueDateDialog dialog = openDueDateDialog(bean);
        // Picks tomorrow and confirms; the idle lets the save reach SQLite.
        dialog.onClick(dialog.tomorrowView);
        dialog.onClick(dialog.getView().findViewById(R.id.tv_confirm));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(stored("Dentist").getTriggerTime());
        // Both Calendars add one day the same way, so a due date of 1 January still matches on 31
        // December.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertTrue(stored("Dentist").isOnlyDay());
    }

    @Test
    public void detailShowsAndSavesTheEditedTitleKeepsItWhenBlankAndClosesForAnUnknownId() {
        TaskBean bean = added("Old title");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_entry_id", bean.getId());
        ActivityController<TaskDetailActivity> controller = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        EditText title = controller.get().findViewById(R.id.task_detail_input);
        assertEquals("Old title", title.getText().toString());
        // A blank title on pause and resume saves nothing, so the old title stays in SQLite.
        title.setText("  ");
        controller.pause().resume();
        assertNotNull(stored("Old title"));
        title.setText("New title");
        // Pausing alone saves a typed title.
        controller.pause();
        assertNotNull(stored("New title"));

        // An id no task has makes the detail screen finish during setup.
        intent.putExtra("task_entry_id", 987654L);
        assertTrue(Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void attachmentsAreStoredAndTheAddButtonFollowsTheFreeStateAndTheLimit() {
        TaskBean bean = added("Photos");
        manager.addMedia(bean, Collections.singletonList(new MediaBean("content://media/1")));
        assertEquals("content://media/1", stored("Photos").getMediaList().get(0).getContentUri());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaskDetailActivity.class).putExtra("task_entry_id", bean.getId());
        // With this stored value, the add button opens an activity whose vip_from extra is
        // "affix".
        PreferenceStore.setAddPicFirst(2);
        Activity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.detail_attachment_layout).performClick();
        assertEquals("affix", shadowOf(app).getNextStartedActivity().getStringExtra("vip_from"));

        List<MediaBean> more = new ArrayList<>();
        // Nine more URIs (media 2 to 10) bring the task to ten attachments, after which the add
        // button starts nothing.
        for (int i = 2; i <= 10; i++) {
            more.add(new MediaBean("content://media/" + i));
        }
        manager.addMedia(bean, more);
        activity.findViewById(R.id.detail_attachment_layout).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notesTypedInTheEditorAreSavedIntoTheTaskOnBack() throws Exception {
        TaskBean bean = added("Trip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("task_entry_id", bean.getId());
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        EditorContainer editor = activity.findViewById(R.id.editor_container);
        // Types into the text field the editor last focused.
        editor.getEditorLayer().getLastFocusEdit().setText("Pack the tent");
        // Back saves and finishes later, so the loop polls up to about 3 s for finishing.
        activity.onBackPressed();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Notes are saved on the task as JSON that contains the typed text.
        assertTrue(stored("Trip").getNotesJson().contains("Pack the tent"));
    }

    @Test
    public void finishStoresTheStateAndARepeatTaskLeavesAFinishedCopyAndMovesOn() {
        TaskBean plain = added("Call mum");
        // completeTask returns true for a stored task and records a finish time above 0.
        assertTrue(manager.completeTask(plain, true));
        assertTrue(stored("Call mum").isFinish());
        assertTrue(stored("Call mum").getFinishTime() > 0);
        // Passing false reopens the task.
        manager.completeTask(plain, false);
        assertFalse(stored("Call mum").isFinish());

        TaskBean daily = new TaskBean();
        daily.setTitle("Walk");
        long start = millis(2020, Calendar.JANUARY, 1, 8, 0);
        daily.setTriggerTime(start);
        RepeatCondition condition = new RepeatCondition(1);
        condition.setIntervalCount(1);
        condition.save();
        daily.setRepeatCondition(condition);
        manager.addTask(daily, true);
        manager.completeTask(daily, true);
        int finishedCopies = 0;
        // Rows are read without eager loading. Exactly one finished "Walk" must exist, and the
        // unfinished one must trigger later than one day before now.
        for (TaskBean bean : LitePal.findAll(TaskBean.class, false)) {
            if ("Walk".equals(bean.getTitle()) && bean.isFinish()) {
                finishedCopies++;
            } else if ("Walk".equals(bean.getTitle())) {
                assertTrue(bean.getTriggerTime() > System.currentTimeMillis() - 24 * 3600_000L);
            }
        }
        assertEquals(1, finishedCopies);
        // A bean that was never added is refused with false.
        assertFalse(manager.completeTask(new TaskBean(), true));
    }

    @Test
    public void deleteMarksTheRowDeletedAndDropsItFromTheActiveList() {
        TaskBean bean = added("Old chore");
        // The row is kept with status 1; only the active list loses the task.
        assertTrue(manager.deleteTask(bean));
        assertEquals(1, stored("Old chore").getStatus());
        assertNull(manager.findTaskById(bean.getId()));
    }

    @Test
    public void shareSendsTitleAndSubtasksAsText() {
        TaskBean bean = added("Groceries");
        bean.setTriggerTime(millis(2030, Calendar.MARCH, 5, 23, 59));
        bean.setOnlyDay(true);
        // Only the title line and the subtask line are checked; the dated part of the text is not.
        bean.setSubTaskList(new ArrayList<>(Collections.singletonList(new SubTask("eggs"))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.shareTaskDetails(activity, bean);
        shadowOf(Looper.getMainLooper()).idle();

        // The share starts a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Groceries\n"));
        // The subtask line is the character U+25CB (white circle) followed by the subtask text.
        assertTrue(text, text.contains("\u25cbeggs"));
    }

    @Test
    public void storeReloadsTasksFromSqliteAndKeepsOneActiveCopyPerSyncId() throws Exception {
        TaskBean bean = added("Saved");
        // Category option 1 is saved on the task, so after reload it must come back from SQLite.
        TaskCategory work = manager.getCategoryOptions().get(1);
        bean.setCategory(work);
        manager.saveTask(bean);
        // Two rows written directly through LitePal share createTime 4242. The active one has
        // update time 100; the deleted one (status 1) has the later update time 200.
        TaskBean older = new TaskBean();
        older.setTitle("Twin active");
        older.setCreateTime(4242L);
        older.setUpdateTime(100L);
        older.save();
        TaskBean newer = new TaskBean();
        newer.setTitle("Twin deleted");
        newer.setCreateTime(4242L);
        newer.setUpdateTime(200L);
        newer.setStatus(1);
        newer.save();

        // Rebuilds the manager from SQLite.
        reload();
        assertNotNull(manager.findTaskById(bean.getId()));
        assertEquals(work.getCategoryName(), manager.findTaskById(bean.getId()).getCategory().getCategoryName());
        assertNotNull(manager.findTaskById(older.getId()));
        // Idles so the work the load posted can run. Afterwards the deleted twin is gone from
        // SQLite, while the active twin stays in the manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored("Twin deleted"));
        // Five category options after the reload.
        assertEquals(4, manager.getCategoryOptions().size() - 1);
    }

    // The due-date dialog keeps "no date" on Done, and "this Sunday" with a Saturday week start.
    @Test
    public void dueDateDialogKeepsNoDateAndCountsThisSundayFromASaturdayWeekStart() {
        TaskBean bean = added("Someday");
        DueDateDialog dialog = openDueDateDialog(bean);
        // Done without choosing anything keeps -1, meaning no date.
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, stored("Someday").getTriggerTime());

        // The week start is saved and restored in finally, so other tests see the usual setting.
        int weekStart = PreferenceStore.getWeekStart();
        PreferenceStore.setWeekStart(7);
        try {
            // 6 and 8 January 2024 are a Saturday and a Monday
            assertEquals(1, dialog.getDaysUntil(new Date(millis(2024, Calendar.JANUARY, 6, 12, 0)), 7));
            // From Saturday 6 January the coming Sunday is 1 day away; from Monday 8 January it is
            // 6 days away.
            assertEquals(6, dialog.getDaysUntil(new Date(millis(2024, Calendar.JANUARY, 8, 12, 0)), 7));
        } finally {
            PreferenceStore.setWeekStart(weekStart);
        }
    }

    // The detail screen's more menu duplicates past an attachment it can't copy, and a task deleted there stays out of its category.
    @Test
    public void detailMenuDuplicatesPastAnUncopyableAttachmentAndDeletesTheCopyForGood() {
        // A new category, so the copy's membership can be checked on its own.
        TaskCategory errands = manager.addCategory(new TaskCategory("Errands"), -1, true);
        TaskBean bean = new TaskBean();
        bean.setTitle("Photos");
        bean.setCategory(errands);
        manager.addTask(bean, true);
        // An attachment URI that Robolectric cannot open, so the duplicate must go ahead without
        // copying it.
        manager.addMedia(bean, Collections.singletonList(new MediaBean("content://media/1")));
        Application app = RuntimeEnvironment.getApplication();
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(app, TaskDetailActivity.class).putExtra("task_entry_id", bean.getId())).setup().get();
        detail.findViewById(R.id.task_detail_more).performClick();
        // Menu items live in a PopupWindow, reached through the shadow application.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.detail_duplicate).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        // The copy's id comes from the detail screen that duplicating opens.
        long copyId = next.getLongExtra("task_entry_id", 0);
        assertTrue(errands.getTaskBeanList().contains(manager.findTaskById(copyId)));
        ActivityController<TaskDetailActivity> copy = Robolectric.buildActivity(TaskDetailActivity.class, next).setup();
        copy.get().findViewById(R.id.task_detail_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.detail_delete).performClick();
        // After confirming the delete, the copy's detail screen is paused. That pause must not put
        // the deleted copy back into errands.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        copy.pause();
        for (TaskBean each : errands.getTaskBeanList()) {
            assertNotEquals("deleted task is back in its category", copyId, each.getId());
        }
    }

    // Moving a task up saves the new next link of the task now before it.
    @Test
    public void moveUpSavesTheNextLinkOfTheTaskBefore() {
        TaskBean[] tasks = new TaskBean[3];
        for (int i = 0; i < 3; i++) {
            tasks[i] = new TaskBean();
            tasks[i].setTitle("T" + i);
            // Distinct create times keep the three tasks apart.
            tasks[i].setCreateTime(1000L + i);
            manager.addTask(tasks[i], true);
        }
        // new tasks go first: T2, T1, T0 becomes T2, T0, T1
        manager.moveTaskUp(tasks[0], tasks[1]);
        // Both new next links must be saved in SQLite: T2 now points to T0, and T0 to T1.
        assertEquals(tasks[0].getSyncId(), stored("T2").getNextTaskSyncId());
        assertEquals(tasks[1].getSyncId(), stored("T0").getNextTaskSyncId());
    }

    // A repeat task's finished copy gets its own copy of the photo, and a synced repeat task with finish records is kept itself.
    @Test
    public void repeatTasksKeepMediaInFinishedCopiesAndSurviveASyncWithFinishRecords() {
        TaskBean walk = daily("Walk", 1000L);
        manager.addTask(walk, true);
        File pic = new File(TaskManager.getDiaryPicsDir(walk.getSyncId()), "pic_1");
        // Writes a real file in the task's pictures folder, which is found by its sync id.
        FileUtils.writeString("data", pic);
        manager.addMedia(walk, Collections.singletonList(new MediaBean("image/jpeg", pic)));
        manager.completeTask(walk, true);
        TaskBean done = manager.getCompletedTasks().get(0);
        assertEquals(1, done.getMediaList().size());
        // The finished copy keeps one media entry and has its own pic_1 file under its own sync
        // id.
        assertTrue("no own photo file", new File(TaskManager.getDiaryPicsDir(done.getSyncId()), "pic_1").exists());

        TaskBean run = daily("Run", 5000L);
        // Two finish times recorded on the synced task.
        run.setFinishTimeList("6000,6500");
        // The synced task goes in as a mutable list, alongside an empty second list.
        manager.mergeSyncedData(new ArrayList<>(Collections.singletonList(run)), new ArrayList<>());
        assertNotNull("synced repeat task lost", manager.findTaskById(run.getId()));
        // The synced task stays in the active list, unfinished, despite its finish records.
        assertFalse(manager.findTaskById(run.getId()).isFinish());
        assertEquals(2, manager.getCompletedTasks().size());
    }
}
