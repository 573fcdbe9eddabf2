/*
 * Drives the app's reminder path under Robolectric and checks what Android would see. Tasks saved
 * through TaskManager become AlarmManager alarms via ReminderScheduler, and alarm intents are
 * handed directly to AlarmReceiverTodo. The resulting notifications and started activities are
 * read back from the shadow NotificationManager and application. Before each test, setUp resets
 * the process-wide singletons and the task table and cancels the scheduler's alarms, so a test
 * sees only the alarms and notifications it causes. tearDown undoes purchases, the focus timer and
 * the time zone change. Alarm intents are told apart by their integer "id" extra, and task alarms
 * carry their tasks as the JSON array that json() rebuilds.
 */
package app.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import app.billing.BillingProducts;
import app.notify.PinReminderNotifier;
import app.todolist.activity.MainActivity;
import app.todolist.activity.NotiReceiverActivity;
import app.todolist.activity.NotificationBannerActivity;
import app.todolist.activity.ScreenLockActivity;
import app.todolist.activity.SplashActivity;
import app.todolist.activity.VipActivityForLoyalUser;
import app.todolist.alarm.AlarmReceiverTodo;
import app.todolist.alive.AliveReceiver;
import app.todolist.alive.sync.SyncService;
import app.todolist.backup.HourJobService;
import app.todolist.bean.ReminderTaskBean;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import app.todolist.firebase.TodoMessagingService;
import app.todolist.manager.FocusManager;
import app.todolist.service.DaemonService;
import app.todolist.startup.SyncAccountInitializer;
import app.todolist.util.PreferenceStore;
import reminder.ReminderScheduler;
import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Reminders, notifications and background work, driven through the real receiver,
 * activities, services and managers. The local clock is put at 16:xx by choosing the time zone, so
 * "today" reminders and the 9:00 daily reminder do not depend on the hour the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Captured when JUnit creates the test instance, which happens before setUp shifts the default
     * zone, so tearDown can restore the runner's own zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * One minute in milliseconds; every task time in these tests is minute plus or minus whole
     * multiples of it.
     */
    private static final long MIN = 60000L;
    private Application app;
    /**
     * Current time rounded down to a whole minute, set at the end of setUp. For example,
     * 16:05:42.317 becomes 16:05:00.000, so minute + 30 * MIN is exactly 16:35:00.000.
     */
    private long minute;
    /**
     * The shadow of this manager records each posted notification by id, and cancelled ones
     * disappear from it.
     */
    private NotificationManager nm;

    @Before
    public void setUp() {
        // Reads the UTC hour so that the offset below can move local time to 16 o'clock whatever
        // hour the tests run.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Example: at 10:xx UTC the offset is +6, and at 20:xx it is -4. Minutes are untouched, so
        // local time becomes 16:xx, and a task an hour ahead still falls on the same day.
        int offset = 16 - utc.get(Calendar.HOUR_OF_DAY);
        // %+03d always writes a sign and two digits, giving ids such as GMT+06:00 or GMT-04:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app keeps these as process-wide singletons: give each test its own.
        LitePal.deleteAll(TaskBean.class);
        TaskManager.instance = null;
        ReminderScheduler.instance = null;
        FocusManager.instance = null;
        // This static collection of task notification ids would otherwise carry entries from one
        // test into the next.
        AlarmReceiverTodo.taskNotifyIds.clear();
        // Loads the empty table into the new TaskManager; the idle that follows runs whatever the
        // load posted back to the main thread.
        TaskManager.callLoadDataFromDb(TaskManager.getInstance(), true);
        idle();
        // Cancels alarms that loading may have set, so alarm counts in the tests start from zero.
        ReminderScheduler.getInstance().cancelAll();
        minute = System.currentTimeMillis() / MIN * MIN;
    }

    @After
    public void tearDown() {
        // Purchases are static in BillingProducts; a purchase left behind would suppress the loyal
        // offer in later tests.
        BillingProducts.setPurchases(null);
        if (FocusManager.instance != null) {
            // Stops a countdown a focus test may have started, so it cannot post notifications
            // into the next test.
            FocusManager.instance.timer.stop();
        }
        TimeZone.setDefault(savedZone);
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, such as work the scheduler or
        // TaskManager posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves an active task titled {@code title} that reminds at {@code time}. */
    private static TaskBean addTask(String title, long time) {
        TaskBean task = new TaskBean();
        task.setTitle(title);
        task.setTriggerTime(time);
        task.setReminderTypeList("1");
        TaskManager.getInstance().addTask(task, true);
        // Returns the same instance that was added, so a test can change it in memory afterwards
        // (as the screen-lock test does) without saving again.
        return task;
    }

    private List<ScheduledAlarm> alarms() {
        // Each ScheduledAlarm exposes triggerAtTime and its PendingIntent; the shadow of that
        // PendingIntent gives back the saved Intent with the id and task extras.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Builds the rmd_task_array JSON that a task alarm carries. It writes one ReminderTaskBean per
     * task, passing the trigger time for both time fields and false for both flags. Tests compare
     * the banner's and lock page's extras with this string for equality, so task order and field
     * values must match what the receiver forwards.
     */
    private static String json(TaskBean... tasks) {
        ArrayList<ReminderTaskBean> list = new ArrayList<>();
        for (TaskBean t : tasks) {
            list.add(new ReminderTaskBean(t.getId(), t.getTitle(), t.getTriggerTime(), t.getTriggerTime(),
                    false, t.getTaskRingtoneType(), t.getTaskScreenLockStatus(), false));
        }
        return new Gson().toJson(list);
    }

    // The scheduler sets the next task reminder (with its tasks as JSON) and the daily 9:00 one.
    @Test
    public void schedulerSetsNextTaskReminderAndDailyReminder() {
        // Thirty minutes ahead, so this task is the only, and therefore earliest, future reminder.
        long at = minute + 30 * MIN;
        addTask("Call the bank", at);
        ReminderScheduler.getInstance().start(app);
        idle();

        ScheduledAlarm task = null;
        ScheduledAlarm daily = null;
        for (ScheduledAlarm alarm : alarms()) {
            // Alarms without an id extra read as -1 and match neither branch. The test expects the
            // task alarm under 1000002 and the daily alarm under 101.
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
            if (id == 1000002) task = alarm;
            if (id == 101) daily = alarm;
        }
        assertNotNull(task);
        assertEquals(at, task.triggerAtTime);
        // Only checks that the title appears somewhere in the JSON, not the JSON's exact form.
        assertTrue(shadowOf(task.operation).getSavedIntent().getStringExtra("rmd_task_array").contains("Call the bank"));
        assertNotNull(daily);
        // Calendar.getInstance uses the shifted default zone, so the hour read back is local. With
        // local time at 16:xx, a 9:00 alarm can only be on the next day, which the future-time
        // check confirms.
        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(daily.triggerAtTime);
        assertEquals(9, nine.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, nine.get(Calendar.MINUTE));
        assertTrue(daily.triggerAtTime > System.currentTimeMillis());
    }

    // Scheduler rules: only the earliest future time is taken (with every task due then); past and later
    // tasks wait; the daily reminder switch removes the 9:00 alarm.
    @Test
    public void schedulerTakesOnlyTheEarliestFutureTimeAndHonoursTheDailySwitch() {
        // first is 20 minutes ahead, "past" is 20 minutes behind, and "later" is 40 minutes ahead,
        // so first is the earliest future time.
        long first = minute + 20 * MIN;
        addTask("past", minute - 20 * MIN);
        addTask("A", first);
        addTask("B", first);
        addTask("later", minute + 40 * MIN);
        // With the daily reminder switched off, the single alarm expected below must be the task
        // alarm.
        PreferenceStore.setReminderEnable(false);
        ReminderScheduler.getInstance().start(app);
        idle();

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(first, alarm.triggerAtTime);
        // Decoding into an array counts the bundled tasks. A and B share the earliest time, so
        // both are expected, and neither "past" nor "later" is.
        ReminderTaskBean[] tasks = new Gson().fromJson(shadowOf(alarm.operation).getSavedIntent().getStringExtra("rmd_task_array"),
                ReminderTaskBean[].class);
        assertEquals(2, tasks.length);
    }

    // Loyal reminder: with 4 h of the 24 h offer left it fires 1 h before the end; a purchase
    // stops it.
    @Test
    public void loyalReminderIsScheduledInTheOfferWindowButNotForPurchasers() throws Exception {
        // Turns off the daily reminder so the loyal alarm is the only one expected.
        PreferenceStore.setReminderEnable(false);
        ShadowSystemClock.advanceBy(Duration.ofHours(20));
        // Marks the offer as started at 100 ms of elapsed time, before the 20 hours just added.
        PreferenceStore.setVipSpecialElapsedTime(100L);
        long before = System.currentTimeMillis();
        // Called without start() and without idling, so scheduleAll sets its alarms synchronously.
        ReminderScheduler.getInstance().scheduleAll();

        assertEquals(1, alarms().size());
        assertEquals("vip_loyal1", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("vip_loyal_type"));
        // Worked out: 24 h - 20 h leaves 4 h (less 100 ms) of the offer, and firing 1 h before the
        // end puts the alarm about 3 h after before. The check allows one minute of slack.
        long inThreeHours = alarms().get(0).triggerAtTime - before;
        assertTrue(Math.abs(inThreeHours - 3 * 3600000L) < 60000L);

        // The Purchase constructor parses this JSON and may throw, hence throws Exception. A
        // lifetime product in purchaseState 0 is enough for the next scheduleAll to leave no alarm
        // at all.
        BillingProducts.setPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"lifetime.pro\",\"purchaseState\":0}", "")));
        ReminderScheduler.getInstance().scheduleAll();
        assertTrue(alarms().isEmpty());
    }

    // A task alarm posts one heads-up notification per task and opens the reminder banner.
    @Test
    public void taskAlarmPostsNotificationAndOpensBanner() {
        // One minute ahead; the receiver is called directly, so the alarm never has to fire.
        TaskBean task = addTask("Water plants", minute + MIN);
        Intent alarm = new Intent(app, AlarmReceiverTodo.class).putExtra("id", 1000002)
                .putExtra("rmd_task_array", json(task));
        // A new receiver per call, as the system creates for each broadcast.
        new AlarmReceiverTodo().onReceive(app, alarm);

        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Water plants", shadowOf(posted.get(0)).getContentTitle().toString());
        // getNextStartedActivity removes the entry it returns, so consecutive calls walk through
        // the started activities in order.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationBannerActivity.class.getName(), next.getComponent().getClassName());
        // The banner receives the task JSON unchanged from the alarm intent.
        assertEquals(json(task), next.getStringExtra("rmd_task_array"));
    }

    // Task alarm rules: a screen-lock task with overlay permission opens the lock page with only the
    // screen-lock tasks, and its notification is silent; without the permission the banner opens.
    @Test
    public void screenLockTasksGoToTheLockPageOnlyWithOverlayPermission() {
        TaskBean plain = addTask("plain", minute + MIN);
        TaskBean locked = addTask("locked", minute + MIN);
        // Screen-lock status 1 is set only in memory after saving. This is enough because json()
        // reads the in-memory bean when building the alarm extra.
        locked.setTaskScreenLockStatus(1);
        Intent alarm = new Intent(app, AlarmReceiverTodo.class).putExtra("id", 1000002)
                .putExtra("rmd_task_array", json(plain, locked));

        // Grants the draw-over-other-apps permission through the shadow Settings.
        ShadowSettings.setCanDrawOverlays(true);
        new AlarmReceiverTodo().onReceive(app, alarm);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), next.getComponent().getClassName());
        // The plain task is filtered out of the lock page's JSON, leaving only "locked".
        assertEquals(json(locked), next.getStringExtra("rmd_task_array"));
        // Every notification from this run, the plain task's included, goes to the silent channel.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals("todo_task_reminder_no_ringtone", n.getChannelId());
        }

        // The same intent again without overlay permission. Notifications from the first run are
        // still posted; only the started activity is checked.
        ShadowSettings.setCanDrawOverlays(false);
        new AlarmReceiverTodo().onReceive(app, alarm);
        assertEquals(NotificationBannerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Daily reminder: the evening titles rotate through all three (the rotation index used to
    // be saved under the morning key) and the morning rotation is left alone.
    @Test
    public void dailyReminderTitlesRotate() {
        // timePart 2 selects the evening titles. All daily posts use notification id 4, so each
        // post replaces the previous one.
        Intent evening = new Intent(app, AlarmReceiverTodo.class).putExtra("id", 101).putExtra("timePart", 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            new AlarmReceiverTodo().onReceive(app, evening);
            // Reads the title after each post, so three posts collect three titles, which must all
            // differ.
            titles.add(shadowOf(shadowOf(nm).getNotification(4)).getContentTitle().toString());
        }
        assertTrue(titles.contains(app.getString(R.string.nofity_title1_evening)));
        assertTrue(titles.contains(app.getString(R.string.nofity_title2_evening)));
        assertTrue(titles.contains(app.getString(R.string.nofity_title3_evening)));
        // The morning rotation index is still 0 after three evening posts.
        assertEquals(0, PreferenceStore.getNotifyTitleIndex());

        // An intent without timePart is handled as the morning reminder; with the morning index at
        // 0, it shows nofity_title2.
        new AlarmReceiverTodo().onReceive(app, new Intent(app, AlarmReceiverTodo.class).putExtra("id", 101));
        assertEquals(app.getString(R.string.nofity_title2),
                shadowOf(shadowOf(nm).getNotification(4)).getContentTitle().toString());
        // The tap intent carries the task-creation deep link in its noti_url extra.
        Intent tap = shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent();
        assertEquals("todopage://home/create", tap.getStringExtra("noti_url"));
        // Each daily post also records when it was shown.
        assertTrue(PreferenceStore.getLastReminderTime() > 0);
    }

    // Daily reminder sound: the first attempt takes the sound chosen in Settings, the system
    // default (0, unset) or the to-do sound (1).
    @Test
    public void dailyReminderUsesTheChosenSound() {
        // No "dailyReminder" value is stored yet, which counts as 0.
        Intent daily = new Intent(app, AlarmReceiverTodo.class).putExtra("id", 101);
        new AlarmReceiverTodo().onReceive(app, daily);
        // The channel id ends with the chosen sound number, one channel per sound.
        assertEquals("todo_reminder0", shadowOf(nm).getNotification(4).getChannelId());
        // Channel 0 plays the system default notification sound.
        assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel("todo_reminder0").getSound());
        PreferenceStore.putInt("dailyReminder", 1);
        new AlarmReceiverTodo().onReceive(app, daily);
        assertEquals("todo_reminder1", shadowOf(nm).getNotification(4).getChannelId());
    }

    // Loyal alarm: posts the offer notification that opens the paywall router, except for
    // purchasers.
    @Test
    public void loyalAlarmNotifiesOnlyUsersWithoutPurchase() throws Exception {
        // Id 10236 together with vip_loyal_type marks a loyal-offer alarm.
        Intent alarm = new Intent(app, AlarmReceiverTodo.class).putExtra("id", 10236)
                .putExtra("vip_loyal_type", "vip_loyal1");
        // A yearly product counts as a purchase too, so nothing is posted under id 5.
        BillingProducts.setPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"yearly_pro\",\"purchaseState\":0}", "")));
        new AlarmReceiverTodo().onReceive(app, alarm);
        assertNull(shadowOf(nm).getNotification(5));

        // null clears the purchase list. The offer is then posted, and its tap intent carries the
        // offer type.
        BillingProducts.setPurchases(null);
        new AlarmReceiverTodo().onReceive(app, alarm);
        Intent tap = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
        assertEquals("vip_loyal1", tap.getStringExtra("noti_type"));
    }

    // The banner lists the tasks; snooze puts the task's next reminder 5 minutes on.
    @Test
    public void bannerListsTasksAndSnoozeReschedules() {
        // Due a minute ago, so any future snooze time can only come from the click.
        TaskBean task = addTask("Take pills", minute - MIN);
        Intent intent = new Intent(app, NotificationBannerActivity.class).putExtra("rmd_task_array", json(task));
        NotificationBannerActivity banner = Robolectric.buildActivity(NotificationBannerActivity.class, intent).setup().get();
        RecyclerView list = banner.findViewById(R.id.noti_banner_rv);
        // RecyclerView creates its child views only during layout; without measure and layout,
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView name = list.getChildAt(0).findViewById(R.id.banner_task_name);
        assertEquals("Take pills", name.getText().toString());

        // Taken before the click to bound the snooze: it must fall in [before + 5 min, before + 6
        // min).
        long before = System.currentTimeMillis();
        banner.findViewById(R.id.dialog_snooze).performClick();
        idle();
        assertTrue(banner.isFinishing());
        long snooze = TaskManager.getInstance().findTaskById(task.getId()).getSnoozeTime();
        assertTrue(snooze >= before + 5 * 60000L && snooze < before + 6 * 60000L);
        // The alarm is set at the snooze time rounded down to a whole second. For example, a
        // snooze at 16:10:03.457 gives an alarm at 16:10:03.000.
        assertEquals(snooze / 1000 * 1000, alarms().get(0).triggerAtTime);
    }

    // Banner rules: "got it" clears the snooze and removes the task's notification; a first tap
    // outside only counts; an empty list closes at once.
    @Test
    public void bannerGotItClearsSnoozeAndNotification() {
        TaskBean task = addTask("Stretch", minute - MIN);
        // The snooze three minutes ahead is set only in memory; "got it" must reset it on this
        // same instance.
        task.setSnoozeTime(minute + 3 * MIN);
        // Posts the task notification first, so the test can see "got it" cancel it.
        new AlarmReceiverTodo().onReceive(app, new Intent(app, AlarmReceiverTodo.class).putExtra("id", 1000002)
                .putExtra("rmd_task_array", json(task)));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        Intent intent = new Intent(app, NotificationBannerActivity.class).putExtra("rmd_task_array", json(task));
        NotificationBannerActivity banner = Robolectric.buildActivity(NotificationBannerActivity.class, intent).setup().get();
        // A single tap outside the card leaves the banner open.
        banner.findViewById(R.id.banner_root).performClick();
        assertFalse(banner.isFinishing());
        // This button is the banner's "got it". It finishes the banner, sets the snooze on the
        // in-memory task to -1 and cancels the task's notification.
        banner.findViewById(R.id.dialog_delete_cancel).performClick();
        assertTrue(banner.isFinishing());
        assertEquals(-1L, task.getSnoozeTime());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // An empty JSON array leaves nothing to show, so the banner is already finishing when
        // setup returns.
        assertTrue(Robolectric.buildActivity(NotificationBannerActivity.class,
                new Intent(app, NotificationBannerActivity.class).putExtra("rmd_task_array", "[]")).setup().get().isFinishing());
    }

    // The lock page lists the task, keeps the screen awake, stops after ten minutes; "done"
    // opens home.
    @Test
    public void lockPageShowsTaskWakesScreenAndClosesItself() {
        TaskBean task = addTask("Leave for the airport", minute - MIN);
        Intent intent = new Intent(app, ScreenLockActivity.class).putExtra("rmd_task_array", json(task));
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.sl_rv);
        // The adapter reports two items for this one task.
        assertEquals(2, list.getAdapter().getItemCount());
        // While open, the page holds a wake lock and keeps its root view's screen-on flag set.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(page.findViewById(R.id.root_view).getKeepScreenOn());

        // Advances the main looper ten minutes, which runs the page's delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(page.isFinishing());

        // A second page from the same intent, because the first is already finishing.
        ScreenLockActivity again = Robolectric.buildActivity(ScreenLockActivity.class, intent).setup().get();
        again.findViewById(R.id.sl_done).performClick();
        assertTrue(again.isFinishing());
        // "done" releases the wake lock and starts MainActivity.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Snooze on the lock page stays set after the page is gone and its ten-minute close time has passed.
    @Test
    public void lockPageSnoozeSurvivesTheTenMinuteClose() {
        TaskBean task = addTask("Feed the cat", minute - MIN);
        Intent intent = new Intent(app, ScreenLockActivity.class).putExtra("rmd_task_array", json(task));
        // Keeps the controller so the page can be taken through pause, stop and destroy.
        ActivityController<ScreenLockActivity> page = Robolectric.buildActivity(ScreenLockActivity.class, intent).setup();
        page.get().findViewById(R.id.sl_snooze).performClick();
        // The page is destroyed well before its ten-minute close time.
        page.pause().stop().destroy();
        // Eleven minutes covers the ten-minute close and runs anything still posted for it, which
        // must leave the snooze in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // Read through TaskManager, so the snooze from the click must have reached the stored
        // task.
        assertTrue(TaskManager.getInstance().findTaskById(task.getId()).getSnoozeTime() > 0);
    }

    // A tapped task reminder opens home on the task's detail page.
    @Test
    public void reminderTapOpensTaskDetail() {
        // Five minutes ahead, so the task is still active and can be found by id.
        TaskBean task = addTask("Pay rent", minute + 5 * MIN);
        // Built like a task notification's tap intent: a type plus a detail deep link with the
        // task id as its query.
        Intent tap = new Intent(app, NotiReceiverActivity.class).putExtra("noti_type", "taskReminder")
                .putExtra("noti_url", "todopage://home/detail/task?taskId=" + task.getId());
        // The router finishes during setup, after passing the link on.
        assertTrue(Robolectric.buildActivity(NotiReceiverActivity.class, tap).setup().get().isFinishing());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The detail link becomes toPage "page_detail", with the task id as a long extra.
        assertEquals("page_detail", next.getStringExtra("toPage"));
        assertEquals(task.getId(), next.getLongExtra("task_entry_id", 0L));
    }

    // Reminder tap rules: the exit and "got it" buttons only remove their notification; the loyal type opens
    // its paywall with the index.
    @Test
    public void routerButtonsCancelTheirNotificationAndLoyalOpensPaywall() {
        // The bar must be enabled for showPinNotification to post notification 1013.
        PreferenceStore.setResidentBarEnable(true);
        PinReminderNotifier.showPinNotification(app);
        // A pin intent with an empty url and the exit button only removes the bar; no activity
        // follows.
        Robolectric.buildActivity(NotiReceiverActivity.class, PinReminderNotifier.createPinIntent("")
                .putExtra("button", "pin_reminder_exit")).setup();
        assertNull(shadowOf(nm).getNotification(1013));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The loyal type with index 2 goes straight to the loyal paywall, with the index passed
        // through.
        Robolectric.buildActivity(NotiReceiverActivity.class, new Intent(app, NotiReceiverActivity.class)
                .putExtra("noti_type", "vip_loyal1").putExtra("vip_loyal_index", 2)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivityForLoyalUser.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("vip_loyal_index", 0));
    }

    // The pinned bar is an ongoing notification whose "+" opens task creation; switched off,
    // it is removed.
    @Test
    public void pinnedBarShowsWhenEnabledAndCreateButtonOpensCreate() {
        PreferenceStore.setResidentBarEnable(true);
        PinReminderNotifier.showPinNotification(app);
        Notification bar = shadowOf(nm).getNotification(1013);
        // FLAG_ONGOING_EVENT is a bit in flags; the mask test confirms the bar is posted as
        // ongoing.
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The "+" button's url and button id make the router open home on the create page.
        Intent create = PinReminderNotifier.createPinIntent("todopage://home/create").putExtra("button", "pin_reminder_create");
        Robolectric.buildActivity(NotiReceiverActivity.class, create).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("page_create", next.getStringExtra("toPage"));

        // Calling show again after disabling removes the bar.
        PreferenceStore.setResidentBarEnable(false);
        PinReminderNotifier.showPinNotification(app);
        assertNull(shadowOf(nm).getNotification(1013));
    }

    // A focus countdown survives a restart, shows its count while paused, and at zero swaps
    // the count notification for the finish one.
    @Test
    public void focusCountdownSurvivesRestartAndNotifiesWhenDone() throws Exception {
        // An hour ahead, so the task stays active throughout the focus run.
        TaskBean task = addTask("Write report", minute + 60 * MIN);
        FocusManager.getInstance().startTask(task, 25 * 60000L);
        // Stopping the timer and dropping the instance mimic a restart. getInstance must rebuild
        // the running focus from what startTask stored.
        FocusManager.instance.timer.stop();
        FocusManager.instance = null;
        FocusManager restored = FocusManager.getInstance();
        assertTrue(restored.isFocusingOn(task));
        // A countdown restored while running reports status 1.
        assertEquals(1, restored.getStatus());
        // Pausing posts the count notification 1014.
        restored.pauseFocus();
        assertNotNull(shadowOf(nm).getNotification(1014));

        // A one-second countdown on the same task, so it ends during the test.
        restored.startTask(task, 1000L);
        // The countdown ends in real time, so the loop sleeps 100 ms and idles the main looper up
        // to 50 times (about 5 s). It stops once status 3 and notification 1015 are both present.
        for (int i = 0; i < 50 && (restored.getStatus() != 3 || shadowOf(nm).getNotification(1015) == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, restored.getStatus());
        assertNotNull(shadowOf(nm).getNotification(1015));
        // The count notification is gone once the finish notification has been posted.
        assertNull(shadowOf(nm).getNotification(1014));
    }

    // The application schedules both 30-minute jobs; a job run reschedules the reminders.
    @Test
    public void hourJobsAreScheduledAndARunReschedulesReminders() {
        // The Application, which Robolectric creates before the test, has already scheduled jobs
        // 100001 and 100002.
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo network = js.getPendingJob(100001);
        JobInfo charging = js.getPendingJob(100002);
        // Both jobs repeat every 30 minutes; 100001 needs any network and 100002 needs charging.
        assertEquals(30 * 60000L, network.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, network.getNetworkType());
        assertTrue(charging.isRequireCharging());

        // Scheduling under the same id replaces the pending job, so its interval now reads 60
        // minutes.
        HourJobService.scheduleCheckConfig(app, 60 * 60000L);
        assertEquals(60 * 60000L, js.getPendingJob(100001).getIntervalMillis());

        // onStartJob is given null parameters here. After idling, the first alarm is the daily
        // one, since the task table is empty.
        Robolectric.buildService(HourJobService.class).create().get().onStartJob(null);
        idle();
        assertEquals(101, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("id", -1));
    }

    // Below API 31 the app adds its "ToDoList" sync account with an hourly sync, and a sync run
    // reschedules jobs and reminders.
    @Test
    public void syncAccountIsAddedBelowApi31AndSyncReschedules() {
        // The real API level is saved and restored in finally, so the faked level 30 cannot leak
        // into other tests even if setup throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            SyncAccountInitializer.setupSyncAccount(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The account type is the package name plus ".account", and the sync authority is the
        // package name itself.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getPackageName() + ".account");
        assertEquals(1, accounts.length);
        assertEquals("ToDoList", accounts[0].name);
        String authority = app.getPackageName();
        // 1 means syncable, and the periodic sync period is in seconds: 3600 is one hour.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], authority));
        assertEquals(3600L, ContentResolver.getPeriodicSyncs(accounts[0], authority).get(0).period);

        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears all jobs first, so the checks below prove that the sync run scheduled them again.
        js.cancelAll();
        // Creating the service sets the static syncAdapter used on the next line.
        Robolectric.buildService(SyncService.class).create().get();
        SyncService.syncAdapter.onPerformSync(accounts[0], new Bundle(), authority, null, null);
        idle();
        assertNotNull(js.getPendingJob(100001));
        assertNotNull(js.getPendingJob(100002));
        assertEquals(101, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("id", -1));
    }

    // Boot and update broadcasts reach AliveReceiver, which only logs them.
    @Test
    public void bootBroadcastsReachAliveReceiver() {
        // Resolves receivers from the manifest within this package; the first match for each
        // action must be AliveReceiver.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(AliveReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        // A null intent is handled without throwing, and neither call schedules an alarm.
        new AliveReceiver().onReceive(app, null);
        new AliveReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms().isEmpty());
    }

    // Closing the home screen starts the keep-alive service; the next splash stops it.
    @Test
    public void keepAliveServiceRunsWhileHomeIsClosed() {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The empty loop body is intended: each getNextStoppedService call removes one entry. This
        // drains stops recorded during setup, so the later check sees only the splash's stop.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        home.pause().stop().destroy();
        // Destroying the home screen starts DaemonService.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // create() alone is enough for the splash to stop DaemonService.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // A push with a notification block, or a data-only push, becomes a notification that routes
    // its url through NotiReceiverActivity.
    @Test
    public void pushMessageWithNotificationOrDataOnlyIsShown() {
        // onMessageReceived is called directly with RemoteMessage objects built from a plain
        // Bundle.
        TodoMessagingService service = Robolectric.buildService(TodoMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("noti_url", "todopage://home/settings");
        data.putString("noti_title", "Data only");
        // Data only: the title comes from noti_title, and the notification is posted under id
        // 1012.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Data only", shadowOf(shadowOf(nm).getNotification(1012)).getContentTitle().toString());

        // gcm.n.e = 1 with gcm.n.title and gcm.n.body gives the message a notification part, which
        // RemoteMessage reads from these keys. The url stays in the data.
        data.remove("noti_title");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", " Spring sale ");
        data.putString("gcm.n.body", "Everything half price");
        service.onMessageReceived(new RemoteMessage(data));
        Notification push = shadowOf(nm).getNotification(1012);
        // The title is trimmed: " Spring sale " is shown as "Spring sale".
        assertEquals("Spring sale", shadowOf(push).getContentTitle().toString());
        assertEquals("Everything half price", shadowOf(push).getContentText().toString());
        // Even with a notification part, the tap goes through NotiReceiverActivity with type "fcm"
        // and the url from the data bundle.
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(NotiReceiverActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("fcm", tap.getStringExtra("noti_type"));
        assertEquals("todopage://home/settings", tap.getStringExtra("noti_url"));
    }
}
