/*
 * Hosts the home screen, where three fragments (tasks, calendar, mine) share one container. A tab
 * is switched by hiding the other two fragments and showing or adding the chosen one, and
 * currentTab (1, 2 or 3) and the tab icons are kept in step. onCreate builds the fragments and
 * registers a calendar content observer. onResume re-attaches listeners, refreshes the lists,
 * applies any calendar jump that handleIntent recorded and sets the menu red dot; onStop and
 * onDestroy detach listeners again. Event-bus, sync and focus-timer callbacks fan out to whichever
 * fragments are non-null, mostly inside try blocks that drop exceptions. Launch intents carrying
 * fromUrlLaunch are routed to another screen once, and the first home display logs a one-time
 * summary of task counts.
 */
package app.todolist.activity;

import app.analytics.EventTracker;
import app.analytics.PatchActionLog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.MainApplication;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.fragment.DrawerFragment;
import app.todolist.manager.CalendarEventManager;
import app.todolist.manager.FocusManager;
import app.todolist.manager.VipActiveManager;

import app.todolist.promo.HomePromptManager;
import app.todolist.sync.HomeListener;
import app.todolist.sync.SyncHelper;
import app.todolist.sync.SyncResult;
import app.todolist.startup.SyncAccountInitializer;
import app.todolist.util.AdRemoteConfig;
import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;
import app.todolist.util.FileUtils;
import app.todolist.util.ViewUtils;
import app.todolist.util.VipCountdownHelper;
import template.TaskTemplate;
import data.TemplateManager;
import app.todolist.adapter2.TemplateListAdapter;

import app.notify.CalendarFragment;
import app.notify.HomeTaskFragment;
import app.notify.MineFragment;
import app.notify.PinReminderNotifier;

import app.adapter.ItemHolder;

import app.dialog.DialogHelper.DialogBuilder;

import app.billing.BillingManager;
import app.billing.BillingProducts;

import app.todolist.util.DateUtils;

import app.threads.ThreadPools;

import app.widget.WidgetUpdater;

import app.util.IntentHelper;
import app.util.StringUtils;

import toast.ToastUtils;

import listener.ItemClickListener;
import permission.PermissionCallback;

import permission.PermissionResultCallback;

import reminder.ReminderScheduler;

import ad.report.AdConfig;

import com.lorberio.libbase.activity.PermissionsActivity;

import mediation.ad.adapter.IAdMediationAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Acts as its own sync HomeListener and focus-timer listener. onResume adds it to FocusManager and
 * onStop and onDestroy remove it, so focus callbacks arrive only around the visible period.
 * SyncHelper receives it in onResume only when auto backup is enabled.
 */
public class MainActivity extends BaseActivity
        implements DrawerLayout.DrawerListener, HomeListener, FocusManager.FocusListener {

    /**
     * These fragments are created once in onCreate and reused by every tab switch. The null checks
     * elsewhere cover callbacks that arrive when onCreate returned early for a brought-to-front
     * instance.
     */
    public HomeTaskFragment tasksFragment;
    public CalendarFragment calendarFragment;
    public MineFragment mineFragment;
    /**
     * Countdown helper whose updates go to onSessionUpdate. It runs from startCountdown in
     * onResume until stopCountdown in onStop.
     */
    public final VipCountdownHelper lifecycleHelper = new VipCountdownHelper(this::onSessionUpdate);

    /**
     * Created lazily by registerCalendarObserver and unregistered in onDestroy.
     */
    public CalendarObserver calendarObserver;
    public DrawerLayout drawerLayout;
    /**
     * Set only in onCreate. onResume compares it with today and resets the calendar fragment to
     * today once the creation day has passed; because it is never refreshed, every later resume on
     * another day does this.
     */
    public long launchTime;
    /**
     * Set to true when the user confirms the exit dialog; onResume reads it before trying the
     * "ob_tohome_inter2" ad.
     */
    public boolean interstitialShown;
    /**
     * 1 = tasks, 2 = calendar, 3 = mine. It must change together with updateTabIcons, because
     * isTasksTab, updateCalendarMode and maybeShowWelcome all read it.
     */
    public int currentTab = 1;

    /**
     * Guards updateHomeStats so that the home summary is logged at most once per activity
     * instance.
     */
    public boolean statsLoaded = false;
    /**
     * One-shot flag per instance for the star/symbol log in onResume, which fires the first time
     * active tasks exist.
     */
    public boolean starHintShown = false;
    /**
     * Set by onEventPick when the first task has just been created on the tasks tab; the next
     * onResume clears it and calls refreshTasks.
     */
    public boolean refreshOnResume = false;
    /**
     * Written by handleIntent for "page_calendar" and consumed in onResume, so a jump requested
     * during onCreate or while paused is applied once, after the fragments can be committed.
     */
    public boolean pendingCalendarJump;
    public long pendingCalendarDate;
    /**
     * Counts resumes (except one flagged by skipExitTracking) plus taps on the tasks tab;
     * maybeShowWelcome acts once it reaches 3.
     */
    public int resumeCount;
    /**
     * Set when onResume first shows the menu red dot for the theme prompt, and cleared on the menu
     * tap, so "menu_reddot_click" is logged once per display.
     */
    public boolean menuDotPending;
    /**
     * Same as menuDotPending, for the widget red dot.
     */
    public boolean widgetDotPending;
    /**
     * Written on the UI thread by the sync callbacks and by the animation's final step, and polled
     * by the background loop in startProgressAnimation as its stop signal.
     */
    public boolean progressRunning;

    /**
     * Static, so it is shared by all instances. While it is set, finish and onDestroy skip the
     * PatchActionLog flush; the next onResume clears it without counting a resume.
     */
    public static boolean skipExitTracking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance brought to the front is closed right away
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A custom skin item applies its background through ThemeCustomActivity; without one, the
        // item background stored on currentEntry is cleared to an empty string.
        if (PreferenceStore.getSkinCustomItem() != null) {
            ThemeCustomActivity.updateTaskItemBackground(currentEntry);
        } else {
            currentEntry.setChTaskItemBgMain("");
        }
        EventTracker eventTracker = EventTracker.getInstance();
        eventTracker.logEvent("home_show_theme_" + getCurrentEntry().getEventName());
        interstitialShown = false;
        // A new BillingManager connects on every creation of this activity.
        BillingManager billingManager = new BillingManager(this);
        billingManager.connectBilling(false);
        launchTime = System.currentTimeMillis();
        // The layout must be set first, because the drawer lookup, bindMenuClicks and
        // updateTabIcons all find views by id.
        setContentView(R.layout.activity_main);
        MainApplication.refreshVipState();
        tasksFragment = new HomeTaskFragment();
        calendarFragment = new CalendarFragment();
        mineFragment = new MineFragment();
        // All three fragments are added under their tags, and all but tasks are hidden, in one
        // transaction. Later tab switches therefore normally take the show branch; their add
        // branch covers a fragment that is not attached. commitAllowingStateLoss lets the commit
        // go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, tasksFragment, "tasks")
                .add(R.id.fragment_container, mineFragment, "mine")
                .add(R.id.fragment_container, calendarFragment, "calendar")
                .hide(mineFragment).hide(calendarFragment).show(tasksFragment)
                .commitAllowingStateLoss();
        drawerLayout = findViewById(R.id.drawer_layout);
        bindMenuClicks();
        // Matches the initial currentTab value of 1.
        updateTabIcons(1);
        // Runs after the fragments exist. A calendar target only sets the pending fields here, and
        // the onResume that follows applies it.
        handleIntent(getIntent());
        // Closing the drawer triggers a home refresh; the other drawer callbacks do nothing here.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onHomeRefresh();
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }
        });
        // The summary is logged here only if tasks are already loaded; otherwise updateHomeStats
        // is reached later through onEventHide.
        if (TaskManager.getInstance().isLoaded()) {
            updateHomeStats();
        }
        if (MainApplication.getInstance().isTodolistPackage()
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            SyncAccountInitializer.setupSyncAccount(getApplicationContext());
        }
        PinReminderNotifier.showPinNotification(this);
        // Any entry that did not come from the welcome page marks the new-user guidance as
        // completed.
        if (!"page_welcome".equals(fromPage)) {
            PreferenceStore.setNewUserGuidanceCreateSuccess(true);
        }
        HomePromptManager.showOnHomeCreate(this);
        registerCalendarObserver();
        TaskManager.rescheduleReminders(getApplicationContext());
        WidgetUpdater.broadcastUpdateAll();
        ReminderScheduler.getInstance().start(this);
        // POST_NOTIFICATIONS is a runtime permission from API 33 on, so it is requested only
        // there, and only on arrival from the welcome page.
        if (BaseActivity.isFromPage(this, "page_welcome")
                && Build.VERSION.SDK_INT >= 33) {
            requestPermission(new String[]{"android.permission.POST_NOTIFICATIONS"}, new PermissionResultCallback());
        }
    }

    @Override
    public void onDestroy() {
        // Flushes the action log unless skipExitTracking is set; finish performs the same check.
        if (!skipExitTracking) {
            PatchActionLog.flushOnActivityFinish(this);
        }
        FocusManager.getInstance().removeListener(this);
        super.onDestroy();
        // The calendar observer is unregistered after super.onDestroy, and failures there are
        // swallowed.
        unregisterCalendarObserver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance get the same routing as at launch; a calendar
        // jump waits for the onResume that follows.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in priority order, and each step consumes the press. First the
        // tasks fragment may close its guide or leave search mode; then an open drawer is closed;
        // then the one-time welcome template dialog or the widget guide may appear; finally the
        // exit dialog.
        if (isTasksTab() && tasksFragment != null && (tasksFragment.handleGuideBack() || tasksFragment.exitSearchMode())) {
            return;
        }
        // 8388611 is Gravity.START, the same edge that showMenu opens and openDrawer closes.
        if (drawerLayout.isDrawerOpen(8388611)) {
            // openDrawer calls closeDrawer, so this branch dismisses the open menu.
            openDrawer();
        } else {
            if (showWelcomeTemplates(this)) {
                return;
            }
            if (HomePromptManager.showWidgetGuideOnCreate(this)) {
                return;
            }
            showExitDialog(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (tasksFragment != null) {
            // The banner is requested again on every start, so it reloads each time the screen
            // becomes visible.
            tasksFragment.loadAdBanner();
        }
    }

    @Override
    public void onResume() {
        // The focus listener is added before super.onResume and removed again in onStop.
        FocusManager.getInstance().addListener(this);
        HomePromptManager.resetFunRedPoint(this);
        super.onResume();
        AdRemoteConfig.getInstance().fetchConfig(false);
        if (lifecycleHelper != null) {
            lifecycleHelper.startCountdown();
        }
        // The sync listener is attached only while auto backup is on. Otherwise it is cleared, so
        // onSyncStart cannot drive the progress animation.
        if (PreferenceStore.isAutoBackupEnable()) {
            SyncHelper.getInstance().setListener(this);
        } else {
            SyncHelper.getInstance().setListener(null);
        }
        // Refreshes calendar events on every resume, gated on the application reporting this
        // activity class as live.
        showInterstitialIfAllowed(true);
        if (!DateUtils.isToday(launchTime) && calendarFragment != null) {
            calendarFragment.resetToToday();
        }
        if (tasksFragment != null) {
            tasksFragment.refreshList();
            tasksFragment.updateViews();
        }
        // When interstitialShown is false, the "ob_tohome_inter2" ad is tried on every resume.
        if (!interstitialShown) {
            MainApplication.getInstance().tryShowAd(this, "ob_tohome_inter2");
            interstitialShown = false;
        }
        // Consumes the flag set by onEventPick, so refreshTasks runs once, on the first resume
        // after the first task is created.
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshTasks();
        }
        HomePromptManager.showOnHomeResume(this);
        // The theme prompt takes precedence: the widget dot counts only when no theme dot is due.
        // Example: theme false and widget true gives showWidgetDot true, stores the widget point
        // time and makes the dot visible.
        boolean showAdCard = HomePromptManager.shouldShowFunRedPoint("theme")
                || HomePromptManager.isNewThemeRedPoint();
        boolean showWidgetDot = !showAdCard
                && HomePromptManager.shouldShowFunRedPoint("widget");
        // The show events are logged only when the dot is not already visible, so resuming
        // repeatedly with the dot on logs once.
        if (!pageLayer.isShownById(R.id.ic_menu_point)) {
            if (showAdCard) {
                EventTracker.getInstance().logEvent("menu_reddot_show");
                menuDotPending = true;
            }
            if (showWidgetDot) {
                EventTracker.getInstance().logEvent("menu_reddot_show");
                widgetDotPending = true;
            }
        }
        if (showWidgetDot) {
            PreferenceStore.setWidgetPointTime(System.currentTimeMillis());
        }
        pageLayer.setVisibleById(R.id.ic_menu_point, showAdCard || showWidgetDot);
        EventTracker.getInstance().reportVipState();
        // commitNow attaches the calendar fragment synchronously, so jumpToDate runs on an added
        // fragment. The flag is cleared first, so the jump happens only once.
        if (pendingCalendarJump && pendingCalendarDate > 0) {
            pendingCalendarJump = false;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!calendarFragment.isAdded()) {
                ft.hide(tasksFragment).hide(mineFragment)
                        .add(R.id.fragment_container, calendarFragment, "calendar").commitNow();
            } else {
                ft.hide(tasksFragment).hide(mineFragment).show(calendarFragment).commitNow();
            }
            calendarFragment.jumpToDate(pendingCalendarDate);
            updateTabIcons(2);
            currentTab = 2;
            onHomeRefresh();
        }
        // A resume flagged by skipExitTracking clears the flag and does not count toward the
        // welcome-template threshold.
        if (skipExitTracking) {
            skipExitTracking = false;
        } else {
            resumeCount++;
        }
        // Only the first resume that sees active tasks logs; the event name depends on whether the
        // remote ad config is enabled.
        if (!starHintShown
                && TaskManager.getInstance().copyActiveTasks().size() > 0) {
            starHintShown = true;
            if (AdRemoteConfig.getInstance().isEnabled()) {
                EventTracker.getInstance().logEvent("home_task_show_symbol_total");
            } else {
                EventTracker.getInstance().logEvent("home_task_show_star_item_total");
            }
        }
        // Runs after resumeCount is updated, so the third counted resume can already show the
        // templates.
        maybeShowWelcome();
        SyncHelper.autoSyncIfDue(false);
        updateCalendarMode();
        onHomeRefresh();
        // With focus status 0, the focus text is reset by passing zero for both values.
        if (FocusManager.getInstance().getStatus() == 0) {
            onTaskTimeChanged(0, 0);
        }
        FocusManager.getInstance().refreshTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onStop() {
        // Mirrors onResume: stops the countdown, reports time spent in home categories and drops
        // the focus listener, which onResume adds back.
        super.onStop();
        if (lifecycleHelper != null) {
            lifecycleHelper.stopCountdown();
        }
        EventTracker.getInstance().reportHomeCategoryTime();
        FocusManager.getInstance().removeListener(this);
    }

    @Override
    public boolean deleteFile(String fpath) {
        // Treats the argument as a type name under the app's external files directory and deletes
        // that directory recursively when it exists.
        File fileDir = MainApplication.getInstance().getExternalFilesDir(fpath);
        if (fileDir.exists()) {
            FileUtils.deleteRecursively(fileDir);
        }
        return false;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.getBooleanExtra("fromUrlLaunch", false);
    }

    public void onTabChanged(int position) {
    }

    @Override
    public void onEventSync() {
    }

    @Override
    public void onEventHide() {
        // Refreshes the task list and mine data, then tries updateHomeStats, which logs only on
        // its first call per instance.
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
        updateHomeStats();
    }

    @Override
    public void onEventSave() {
        // Save, update and close events all refresh the task list and the calendar; mine is left
        // alone.
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventUpdate() {
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventPick(Object taskEntryId) {
        // The guidance overlay is dismissed before scrolling, so it does not cover the picked
        // task.
        if (tasksFragment != null) {
            tasksFragment.dismissGuidanceView();
        }
        try {
            if (tasksFragment != null) {
                // A payload that is not a Long is passed on as null.
                tasksFragment.scrollToTask(taskEntryId instanceof Long ? (Long) taskEntryId : null);
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
        // On the tasks tab, when the created-task count is exactly 1, the guide is deferred to the
        // next onResume through refreshOnResume.
        if (isTasksTab() && tasksFragment != null
                && PreferenceStore.getTaskCreateCount() == 1) {
            refreshOnResume = true;
        }
    }

    @Override
    public void onEventClose() {
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventDismiss() {
        // Dismiss refreshes all three fragments, using refreshList for tasks.
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventFilter(boolean filteredOut) {
        try {
            // Only the user info on the mine tab is refreshed.
            if (mineFragment != null) {
                mineFragment.refreshUserInfo();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventRefresh() {
        // Refreshes only the calendar, without a try block.
        if (calendarFragment != null) {
            calendarFragment.refreshData();
        }
    }

    @Override
    public void onEventNotify(Object TaskMessage) {
        try {
            // Notify, bind and refresh-list events use refreshAll on the tasks fragment rather
            // than refreshList.
            if (tasksFragment != null) {
                tasksFragment.refreshAll();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventRefreshList() {
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshAll();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventShare(Object TaskMessage) {
        try {
            if (tasksFragment != null) {
                // The payload goes to the tasks fragment's onDataChanged; the other fragments just
                // reload.
                tasksFragment.onDataChanged(TaskMessage);
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventBind(Object TaskMessage) {
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshAll();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEventReload() {
        // Reload refreshes all three fragments, calling mine before calendar.
        try {
            if (tasksFragment != null) {
                tasksFragment.refreshList();
            }
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
            if (calendarFragment != null) {
                calendarFragment.refreshData();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSyncStart() {
        // The flag is set before the animation starts, so the worker's first check sees it as
        // running.
        progressRunning = true;
        startProgressAnimation();
    }

    @Override
    public void onSyncFinish(SyncResult result) {
        // Clearing the flag makes the background loop stop at its next check; setTasksFlag(false)
        // hides the sync indicator at once.
        progressRunning = false;
        setTasksFlag(false);
    }

    @Override
    public void onSyncProgress(int progress) {
        // The home bar runs its own progress animation from onSyncStart.
    }

    @Override
    public void onFocusStateChanged(TaskBean task, long operator, long stopTime) {
        // All three focus callbacks forward operator and stopTime to the tasks fragment through
        // onTaskTimeChanged.
        onTaskTimeChanged(operator, stopTime);
    }

    @Override
    public void onFocusUpdated(TaskBean task, long operator, long stopTime) {
        onTaskTimeChanged(operator, stopTime);
    }

    @Override
    public void onFocusTick(TaskBean task, long operator, long stopTime) {
        onTaskTimeChanged(operator, stopTime);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Logs when the drawer finishes opening; the menu-button tap logs its own event in
        // onMenuClick.
        EventTracker.getInstance().logEvent("home_memu_click");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void onSessionUpdate(String text, boolean visible, String timeText, long hour, long minute, long second) {
        // The drawer and mine updates sit in separate try blocks, so a failure in one still lets
        // the other run. The drawer is updated only when the fragment found by tag
        // "drawer_fragment" is a DrawerFragment and is added.
        try {
            Fragment fragment = findFragmentByTag("drawer_fragment");
            if (fragment instanceof DrawerFragment && fragment.isAdded()) {
                ((DrawerFragment) fragment).updateVipTime(visible, timeText, hour, minute, second);
            }
        } catch (Exception ignored) {
        }
        try {
            if (mineFragment != null) {
                mineFragment.showVipActiveBanner(text, visible, timeText);
            }
        } catch (Exception ignored) {
        }
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // From the exit dialog, the back key finishes the activity directly instead of only
        // dismissing the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return true;
    }

    public void openDrawer() {
        // Closes the start-edge drawer with animation; onBackPressed uses it to dismiss an open
        // menu.
        drawerLayout.closeDrawer(8388611, true);
    }

    public void showMenu() {
        // The status bar is made transparent before the drawer opens.
        BaseActivity.setStatusBarColorRes(this, R.color.transparent);
        drawerLayout.openDrawer(8388611, true);
        EventTracker.getInstance().logEvent("menu_show");
    }

    public void openTab(int tabIndex) {
        // The category is selected at once. If another tab is showing, the switch back to tasks
        // happens 300 ms later on the Handler's looper, using an asynchronous commit rather than
        // commitNow.
        tasksFragment.selectCategoryByIndex(tabIndex);
        if (currentTab != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (!tasksFragment.isAdded()) {
                        ft.hide(calendarFragment).hide(mineFragment)
                                .add(R.id.fragment_container, tasksFragment, "tasks").commit();
                    } else {
                        ft.hide(calendarFragment).hide(mineFragment).show(tasksFragment).commit();
                    }
                    updateTabIcons(1);
                    currentTab = 1;
                    onHomeRefresh();
                }
            }, 300);
        }
    }

    public final void bindMenuClicks() {
        // Each tab and the menu button are looked up by id through pageLayer and routed to the
        // private click handlers below.
        pageLayer.setOnClickListenerById(R.id.ic_menu, v -> onMenuClick(v));
        pageLayer.setOnClickListenerById(R.id.tasks_layout, v -> onTasksClick(v));
        pageLayer.setOnClickListenerById(R.id.calendar_layout, v -> onCalendarClick(v));
        pageLayer.setOnClickListenerById(R.id.mine_layout, v -> onMineClick(v));
    }

    private void onMenuClick(View v) {
        PatchActionLog.recordAction("menu");
        EventTracker.getInstance().logEvent("home_menu_click");
        showMenu();
        // Each pending dot adds its own click event, so up to two "menu_reddot_click" events are
        // logged per tap.
        if (menuDotPending) {
            menuDotPending = false;
            EventTracker.getInstance().logEvent("menu_reddot_click");
        }
        if (widgetDotPending) {
            widgetDotPending = false;
            EventTracker.getInstance().logEvent("menu_reddot_click");
        }
    }

    private void onTasksClick(View v) {
        PatchActionLog.recordAction("tasks");
        // showTasksTab commits synchronously, so refreshAll and loadAdBanner reach an attached
        // fragment. The tap also counts toward resumeCount, which maybeShowWelcome checks.
        showTasksTab();
        updateCalendarMode();
        onHomeRefresh();
        tasksFragment.refreshAll();
        resumeCount++;
        maybeShowWelcome();
        tasksFragment.loadAdBanner();
    }

    private void onCalendarClick(View v) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PatchActionLog.recordAction("calendar");
        // commitNow ensures the calendar fragment is attached before resetToToday is called.
        if (!calendarFragment.isAdded()) {
            ft.hide(tasksFragment).hide(mineFragment)
                    .add(R.id.fragment_container, calendarFragment, "calendar").commitNow();
        } else {
            ft.hide(tasksFragment).hide(mineFragment).show(calendarFragment).commitNow();
        }
        calendarFragment.resetToToday();
        EventTracker.getInstance().logEvent("home_calendar_click");
        EventTracker.getInstance().logEvent("calendar_more_show");
        EventTracker.getInstance().logEvent("calendar_show");
        updateTabIcons(2);
        currentTab = 2;
        updateCalendarMode();
        onHomeRefresh();
        // One-time calendar import prompt. The flag defaults to true and is cleared only when the
        // dialog is shown; if the conditions fail, it is checked again on later taps.
        if (PreferenceStore.getBoolean("calendar_import_first", true)) {
            long daysSinceInstall = System.currentTimeMillis() - PreferenceStore.getFirstTime();
            // Despite its name, the value is in milliseconds: 432000000 = 5 × 86400000, i.e. five
            // days since the stored first-use time, combined with at least five created tasks.
            if (daysSinceInstall >= 432000000L
                    && PreferenceStore.getTaskCreateCount() >= 5) {
                PreferenceStore.putBoolean("calendar_import_first", false);
                EventTracker.getInstance().logEvent("event_importdialog_show");
                AppCompatDialog dialog = DialogHelper.showLayoutDialog(this,
                        R.layout.dialog_calendar_import,
                        R.id.dialog_cancel, R.id.dialog_confirm,
                        new DialogHelper.DialogClickListener() {
                            @Override
                            public void onButtonClick(AlertDialog alertDialog, int which) {
                                DialogHelper.dismissDialogSafely(MainActivity.this, alertDialog);
                                // Button 0 is the grant choice: it requests calendar permissions.
                                // Any other button only logs the cancel.
                                if (which == 0) {
                                    EventTracker.getInstance().logEvent("event_importdialog_grant");
                                    MainActivity.this.requestPermission(PermissionsActivity.CALENDAR_PERMISSIONS,
                                            new PermissionCallback() {
                                                @Override
                                                public boolean onNeverAsk() {
                                                    // The never-ask case is passed to
                                                    // requestCalendarPermission, and returning true
                                                    // reports it as handled.
                                                    requestCalendarPermission(MainActivity.this);
                                                    return true;
                                                }

                                                @Override
                                                public void onResult(Map<String, Boolean> stringBooleanMap,
                                                        boolean allGranted, boolean hasDenied) {
                                                    if (allGranted) {
                                                        // Calendar sync is enabled before the import starts;
                                                        // the progress dialog is handed to
                                                        // importCalendarEvents.
                                                        BaseSettingsActivity.saveBoolean("calendar_sync_enable", true);
                                                        AlertDialog progressDialog = DialogHelper.showProgressDialog(MainActivity.this, "");
                                                        importCalendarEvents(MainActivity.this, progressDialog);
                                                    } else {
                                                        ToastUtils.show(MainActivity.this, R.string.permission_calendar_toast, 1);
                                                    }
                                                }

                                                @Override
                                                public void onDismiss() {
                                                }
                                            });
                                } else {
                                    EventTracker.getInstance().logEvent("event_importdialog_cancel");
                                }
                            }
                        });
                if (dialog != null) {
                    TextView titleText = dialog.findViewById(R.id.dialog_title);
                    TextView msgText = dialog.findViewById(R.id.dialog_desc);
                    String fullText = StringUtils.getString(this, R.string.calendar_sync_desc);
                    try {
                        // First line is the title, the remaining lines form the description
                        String[] lines = fullText.split("\n");
                        String title = null;
                        String body = "";
                        for (int i = 0; i < lines.length; i++) {
                            if (i == 0) {
                                title = lines[0];
                            } else {
                                body += lines[i] + (i == lines.length - 1 ? "" : "\n\n");
                            }
                        }
                        ViewUtils.setTextSafe(titleText, title);
                        ViewUtils.setTextSafe(msgText, body);
                    } catch (Exception ex) {
                        // If splitting or setting the text throws, fixed title and description
                        // resources are used instead.
                        ViewUtils.setTextRes(titleText, R.string.calendar_grant_title);
                        ViewUtils.setTextRes(msgText, R.string.calendar_grant_desc);
                    }
                }
            }
        }
    }

    private void onMineClick(View v) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PatchActionLog.recordAction("mine");
        // commitNow attaches the mine fragment before its refresh calls.
        if (!mineFragment.isAdded()) {
            ft.hide(tasksFragment).hide(calendarFragment)
                    .add(R.id.fragment_container, mineFragment, "mine").commitNow();
        } else {
            ft.hide(tasksFragment).hide(calendarFragment).show(mineFragment).commitNow();
        }
        if (mineFragment != null) {
            mineFragment.refreshUserInfo();
            mineFragment.refreshAd();
            // Each switch to the mine tab refreshes its ad and tries the "ob_mine_native2" native
            // ad.
            MainApplication.getInstance().tryShowAd(this, "ob_mine_native2");
        }
        EventTracker.getInstance().logEvent("home_mine_click");
        // The pro entry is logged as shown only for users without any purchase.
        if (!BillingProducts.hasAnyPurchase()) {
            EventTracker.getInstance().logEvent("mine_pro_show");
        }
        updateTabIcons(3);
        currentTab = 3;
        updateCalendarMode();
        onHomeRefresh();
    }

    public final void updateCalendarMode() {
        if (calendarFragment != null) {
            // The calendar is in month mode only while it is the current tab, so every tab change
            // must call this after currentTab is set.
            calendarFragment.setMonthMode(currentTab == 2);
        }
    }

    public final void registerCalendarObserver() {
        // The observer instance is reused, so calling this again does not create a second object.
        if (calendarObserver == null) {
            calendarObserver = new CalendarObserver(this, null);
        }
        try {
            // notifyForDescendants is true, so changes under the Calendars URI also trigger
            // onChange. Registration failures are swallowed.
            getContentResolver().registerContentObserver(
                    CalendarContract.Calendars.CONTENT_URI, true, calendarObserver);
        } catch (Exception ignored) {
        }
    }

    public final void unregisterCalendarObserver() {
        try {
            if (calendarObserver != null) {
                getContentResolver().unregisterContentObserver(calendarObserver);
            }
        } catch (Exception ignored) {
        }
    }

    public void showInterstitialIfAllowed(boolean fromObserver) {
        // Observer-triggered calls proceed only when the application reports an activity with this
        // class name; direct calls always proceed. When allowed, calendar events are refreshed.
        boolean activityActive = fromObserver
                ? MainApplication.getInstance().hasActivity(getClass().getSimpleName())
                : true;
        if (activityActive) {
            CalendarEventManager.getInstance().refresh(this, null);
        }
    }

    public final void maybeShowWelcome() {
        // The welcome templates are offered only on the tasks tab from the third counted resume or
        // tab tap; showWelcomeTemplates applies its own one-time guards.
        if (isTasksTab() && resumeCount >= 3) {
            showWelcomeTemplates(this);
        }
    }

    public boolean isTasksTab() {
        return currentTab == 1;
    }

    public final void showTasksTab() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Synchronous commit, followed by the icon and currentTab update. Callers that need
        // refreshing call onHomeRefresh and updateCalendarMode themselves.
        if (!tasksFragment.isAdded()) {
            ft.hide(calendarFragment).hide(mineFragment)
                    .add(R.id.fragment_container, tasksFragment, "tasks").commitNow();
        } else {
            ft.hide(calendarFragment).hide(mineFragment).show(tasksFragment).commitNow();
        }
        updateTabIcons(1);
        currentTab = 1;
    }

    public final void updateTabIcons(int tab) {
        // For tab values 1 to 3, exactly one image/text pair is selected; any other value
        // deselects all six views.
        if (pageLayer != null) {
            pageLayer.setSelectedById(R.id.tasks_img, tab == 1);
            pageLayer.setSelectedById(R.id.calendar_img, tab == 2);
            pageLayer.setSelectedById(R.id.tasks_text, tab == 1);
            pageLayer.setSelectedById(R.id.calendar_text, tab == 2);
            pageLayer.setSelectedById(R.id.mine_img, tab == 3);
            pageLayer.setSelectedById(R.id.mine_text, tab == 3);
        }
    }

    /**
     * Watches the calendar provider and re-runs the calendar event refresh when it changes.
     */
    public class CalendarObserver extends ContentObserver {
        public final Context context;

        public CalendarObserver(Context context, Handler handler) {
            // It is registered with a null Handler, so ContentObserver delivers onChange on a
            // binder thread, which is why onChange hops to the UI thread.
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitialIfAllowed(true);
                }
            });
        }
    }

    public final boolean handleIntent(Intent intent) {
        boolean handled = false;
        boolean result = true;
        // Only intents flagged fromUrlLaunch are routed. The flag is cleared on the intent itself,
        // so the same intent is not routed twice.
        if (intent != null && intent.getBooleanExtra("fromUrlLaunch", false)) {
            intent.putExtra("fromUrlLaunch", false);
            String page = intent.getStringExtra("toPage");
            if ("page_create".equals(page)) {
                Intent createIntent = new Intent(this, TaskCreateActivity.class);
                // The create screen is told it was opened from the task fragment, and the home
                // interstitial is tried alongside it.
                createIntent.putExtra(TaskCreateActivity.EXTRA_CREATE_FROM_TASK_FRAGMENT, true);
                startActivity(createIntent);
                MainApplication.getInstance().tryShowAd(this, "ob_tohome_inter2");
                handled = true;
            } else if ("page_settings".equals(page)) {
                startActivityOf(this, SettingMainActivity.class);
                handled = true;
            } else if ("page_vip".equals(page)) {
                BaseActivity.startVipWithData(this, "widget", "weekly", "weekly");
                handled = true;
            } else if ("page_detail".equals(page)) {
                TaskBean taskBean = null;
                // A missing id gives 0, which is still looked up; only -1 skips the lookup.
                long entryId = intent.getLongExtra("task_entry_id", 0L);
                if (entryId != -1L) {
                    taskBean = TaskManager.getInstance().findTaskById(entryId);
                }
                if (taskBean != null) {
                    // The pending-result guard stops a second detail screen from stacking on
                    // repeated intents; templates open the template detail screen. handled becomes
                    // true even when the guard skips the launch.
                    if (!isResultPending()) {
                        Intent detailIntent;
                        if (taskBean.isTemplate()) {
                            detailIntent = new Intent(this, TaskTplDetailActivity.class);
                        } else {
                            detailIntent = new Intent(this, TaskDetailActivity.class);
                        }
                        BaseActivity.copyTaskDetailExtras(intent, detailIntent);
                        startActivity(detailIntent);
                        setResultPending(true);
                    }
                    handled = true;
                }
            } else if ("page_calendar".equals(page)) {
                // The target defaults to now, and a yyyyMMdd string replaces it. A missing or
                // unparsable string throws inside the try, so no jump is recorded, but handled is
                // still true.
                long targetTime = System.currentTimeMillis();
                try {
                    String dateStr = intent.getStringExtra("date_str");
                    Date parsedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            .parse(dateStr);
                    if (parsedDate != null) {
                        targetTime = parsedDate.getTime();
                    }
                    pendingCalendarJump = true;
                    pendingCalendarDate = targetTime;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handled = true;
            } else if ("page_pro_active".equals(page)) {
                try {
                    String activeName = intent.getStringExtra("active_name");
                    Class<?> activeClass = VipActiveManager.getActivityClass(activeName);
                    // The promotion screen opens only when the name maps to the same class as the
                    // current VIP screen; otherwise the intent falls through to executeNotiUrl.
                    if (activeClass != null
                            && BaseActivity.getVipActivityClass(false) == activeClass) {
                        BaseActivity.startActivitySafe(this, new Intent(this, activeClass));
                        handled = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("page_focus".equals(page)) {
                // The focus screen opens only while a focus session is active; otherwise the
                // intent falls through to executeNotiUrl.
                if (FocusManager.getInstance().isActive()) {
                    BaseActivity.startActivityOf(this, TaskFocusActivity.class);
                    handled = true;
                }
            }
        }
        // Unrouted intents, including those without fromUrlLaunch, go to executeNotiUrl. Both
        // branches leave result true.
        if (!handled) {
            BaseActivity.executeNotiUrl(this, intent);
        } else {
            result = handled;
        }
        return result;
    }

    public final void onTaskTimeChanged(long operator, long stopTime) {
        // Focus callbacks are dropped when the tasks fragment is missing or the activity is not
        // alive.
        if (tasksFragment == null || !IntentHelper.isActivityAlive(this)) {
            return;
        }
        tasksFragment.updateFocusText(operator, stopTime);
    }

    public final void setTaskProgress(final int progress) {
        try {
            // It returns early only when the activity is destroyed and is also finishing or lacks
            // an attached tasks fragment; exceptions from the fragment are swallowed.
            if (isDestroyed()) {
                if (isFinishing() || tasksFragment == null || !tasksFragment.isAdded()) {
                    return;
                }
            }
            tasksFragment.showSyncProgress(progress);
        } catch (Exception ignored) {
        }
    }

    public final void setTasksFlag(final boolean visible) {
        try {
            // Same guard as setTaskProgress, applied to the sync indicator's visibility.
            if (isDestroyed()) {
                if (isFinishing() || tasksFragment == null || !tasksFragment.isAdded()) {
                    return;
                }
            }
            tasksFragment.setSyncVisible(visible);
        } catch (Exception ignored) {
        }
    }

    public final void startProgressAnimation() {
        // The loop runs on a pool thread and steps progress from 0 to 98 by 2, which is 50 steps
        // with a 60 ms sleep each, about three seconds at most. It checks progressRunning before
        // and after each sleep. Each value is posted to the UI thread, and a final post clears the
        // flag and hides the indicator, whether or not onSyncFinish has arrived.
        ThreadPools.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                for (int progress = 0; progress < 100; progress += 2) {
                    final int value = progress;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTaskProgress(value);
                        }
                    });
                    if (!progressRunning) {
                        break;
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if (!progressRunning) {
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressRunning = false;
                        setTasksFlag(false);
                    }
                });
            }
        });
    }

    public final void showExitDialog(IAdMediationAdapter adapter) {
        // The ad layout is used only when an ad adapter is supplied; button 0 confirms quitting.
        int layoutRes = adapter != null
                ? R.layout.dialog_ad_home_exit
                : R.layout.dialog_no_ad_home_exit;
        AlertDialog dialog = DialogHelper.createConfirmDialogBuilder(this)
                .setConfirmTextRes(R.string.general_quit)
                .setTitleRes(R.string.dialog_quit_tip)
                .setMessageRes(R.string.dialog_quit_desc)
                .setLayoutRes(layoutRes)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog alertDialog, ItemHolder holder, int which) {
                        if (which == 0) {
                            finish();
                            interstitialShown = true;
                        }
                    }
                })
                .show();
        // If no dialog could be shown, the default back behaviour runs instead.
        if (dialog == null) {
            super.onBackPressed();
            return;
        }
        dialog.setOnKeyListener((di, keyCode, event) -> onDialogKey(di, keyCode, event));
        if (adapter == null) {
            return;
        }
        // The ad view is inserted only when both the container and the created view exist,
        // replacing any earlier children.
        ViewGroup adContainer = dialog.findViewById(R.id.exitad);
        View adView = adapter.createView(this,
                new AdConfig.AdConfigBuilder(R.layout.home_native_ad).build());
        if (adContainer == null || adView == null) {
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        DialogHelper.setupAdInterception(this, adapter, adContainer, adView, true);
    }

    public final void onHomeRefresh() {
    }

    public final void updateHomeStats() {
        // Builds the summary in one pass over a copy of the active tasks and is guarded by
        // statsLoaded.
        if (this.statsLoaded) {
            return;
        }
        this.statsLoaded = true;
        List<TaskBean> tasks = TaskManager.getInstance().copyActiveTasks();
        // An empty task list on arrival from the welcome page starts a new PatchActionLog for
        // "home".
        if (tasks.size() == 0 && BaseActivity.isFromPage(this, "page_welcome")) {
            PatchActionLog.current = new PatchActionLog("home");
        }
        if (tasks.size() > 0) {
            EventTracker.getInstance().logEvent("home_show_task_have");
            int undone = 0;
            int done = 0;
            int withDate = 0;
            int overdue = 0;
            int withRepeat = 0;
            int withReminder = 0;
            int withSubtasks = 0;
            for (TaskBean task : tasks) {
                if (task.isFinish()) {
                    done++;
                } else {
                    undone++;
                }
                // -1 marks a task without a date, and only dated tasks are checked with
                // isAfterToday for the overdue count. Example: A is finished and dated with
                // isAfterToday true, B is undone and repeating, C is undone with two subtasks; the
                // result is
                // "total[3]_undo[2]_done[1]_overdue[1]_date[1]_repeat[1]_reminder[0]_sutask[1]".
                if (task.getTriggerTime() != -1) {
                    withDate++;
                    if (DateUtils.isAfterToday(task.getTriggerTime())) {
                        overdue++;
                    }
                }
                if (task.isRepeatTask()) {
                    withRepeat++;
                }
                if (task.isReminderTask()) {
                    withReminder++;
                }
                if (task.getSubTaskList() != null && task.getSubTaskList().size() > 0) {
                    withSubtasks++;
                }
            }
            // The welcome-page events depend on the unset preference value; the tasks fragment is
            // then marked as coming from the welcome page and redrawn.
            if (BaseActivity.isFromPage(this, "page_welcome")) {
                if (PreferenceStore.getUnsetValue() == 1) {
                    EventTracker.getInstance().logEvent("fo_home_show_welcometheme");
                } else {
                    EventTracker.getInstance().logEvent("fo_home_show_welcome");
                }
                EventTracker.getInstance().logEvent("fo_home_show_total");
                if (tasksFragment != null) {
                    tasksFragment.fromWelcome = true;
                    tasksFragment.updateViews();
                }
            }
            EventTracker.getInstance().logEventWithParam(
                    "home_show_total", "tasks",
                    "total[" + tasks.size() + "]_undo[" + undone + "]_done[" + done
                            + "]_overdue[" + overdue + "]_date[" + withDate
                            + "]_repeat[" + withRepeat + "]_reminder[" + withReminder
                            + "]_sutask[" + withSubtasks + "]");
            if (undone > 0) {
                EventTracker.getInstance().logEvent("home_show_task_have_undo");
            }
            if (done > 0) {
                EventTracker.getInstance().logEvent("home_show_task_have_done");
            }
            if (overdue > 0) {
                EventTracker.getInstance().logEvent("home_show_task_withoverdue");
            }
            if (withDate > 0) {
                EventTracker.getInstance().logEvent("home_show_task_withduedate");
            }
            if (withRepeat > 0) {
                EventTracker.getInstance().logEvent("home_show_task_withrepeat");
            }
            if (withReminder > 0) {
                EventTracker.getInstance().logEvent("home_show_task_withreminder");
            }
            if (withSubtasks > 0) {
                EventTracker.getInstance().logEvent("home_show_task_withsubtask");
            }
        } else {
            // The empty-list branch logs the same welcome events, then a summary with every count
            // fixed at zero.
            if (BaseActivity.isFromPage(this, "page_welcome")) {
                if (PreferenceStore.getUnsetValue() == 1) {
                    EventTracker.getInstance().logEvent("fo_home_show_welcometheme");
                } else {
                    EventTracker.getInstance().logEvent("fo_home_show_welcome");
                }
                EventTracker.getInstance().logEvent("fo_home_show_total");
                if (tasksFragment != null) {
                    tasksFragment.fromWelcome = true;
                    tasksFragment.updateViews();
                }
            }
            EventTracker.getInstance().logEvent("home_show_task_no");
            EventTracker.getInstance().logEventWithParam(
                    "home_show_total", "tasks",
                    "total[" + tasks.size() + "]_undo[0]_done[0]_overdue[0]_date[0]_repeat[0]_reminder[0]_sutask[0]");
        }
        List<TaskCategory> categories = TaskManager.getInstance().getCategoryOptions();
        if (categories != null && categories.size() > 0) {
            EventTracker.getInstance().logEvent("home_show_task_withcategory");
        }
        if (BillingProducts.hasAnyPurchase()) {
            EventTracker.getInstance().logEvent("home_show_vip");
        }
        // Ringtone type 0 selects the notification ringtone, where 0, -2 and -1 each log an event
        // and other values log nothing. Other types read the alarm sound, where anything other
        // than 0 or -2 is logged as device.
        if (PreferenceStore.getTaskRingtoneType() == 0) {
            int reminder = PreferenceStore.getTaskReminder();
            if (reminder == 0) {
                EventTracker.getInstance().logEvent("home_show_notiringt_system");
            } else if (reminder == -2) {
                EventTracker.getInstance().logEvent("home_show_notiringt_record");
            } else if (reminder == -1) {
                EventTracker.getInstance().logEvent("home_show_notiringt_device");
            }
        } else {
            int alarmSound = PreferenceStore.getTaskReminderAlarm();
            if (alarmSound == 0) {
                EventTracker.getInstance().logEvent("home_show_alarmringt_system");
            } else if (alarmSound == -2) {
                EventTracker.getInstance().logEvent("home_show_alarmringt_record");
            } else {
                EventTracker.getInstance().logEvent("home_show_alarmringt_device");
            }
        }
    }

    public static boolean showWelcomeTemplates(final Activity activity) {
        // The dialog appears only on arrival from the welcome page, with no visible tasks, no task
        // ever created, and neither the "fo_tpl" dialog nor the template list shown before.
        // Non-purchasers with an add-template status above 2 are also excluded. onBackPressed uses
        // the true result to consume the press.
        if (!BaseActivity.isFromPage(activity, "page_welcome")) {
            return false;
        }
        List<TaskBean> activeTasks = TaskManager.getInstance().getVisibleTasks();
        if (activeTasks.size() != 0
                || PreferenceStore.getTaskCreateCount() != 0
                || PreferenceStore.isDialogShow("fo_tpl")
                || PreferenceStore.isTaskTplListShow()) {
            return false;
        }
        if (!BillingProducts.hasAnyPurchase()
                && PreferenceStore.getAddTplStatus() > 2) {
            return false;
        }
        DialogHelper.createBaseDialogBuilder(activity)
                .setLayoutRes(R.layout.dialog_task_tpl_list)
                .setTitleRes(R.string.fo_tpl_title)
                .setCancelable(true)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onShow(final AlertDialog dialog, ItemHolder itemHolder) {
                        super.onShow(dialog, itemHolder);
                        Context context = itemHolder.getContext();
                        RecyclerView rvTaskTemplate = itemHolder.itemView.findViewById(R.id.rvTaskTemplate);
                        // The template list is built when the dialog shows, inside the dialog's
                        // own view, with a vertical layout.
                        rvTaskTemplate.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                        final TemplateListAdapter adapter = new TemplateListAdapter();
                        adapter.setItemClickListener(new ItemClickListener<TaskTemplate>() {
                            @Override
                            public void onItemClick(TaskTemplate item, int position) {
                                DialogHelper.dismissDialogSafely(activity, dialog);
                                // Picking a template closes the dialog and adds the template as a
                                // task; on MainActivity the guide then appears through
                                // refreshTasks.
                                TaskManager.getInstance().addTemplateTask(item);
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).refreshTasks();
                                }
                                EventTracker.getInstance().logEvent("fo_template_dialog_add");
                                EventTracker.getInstance().logEvent("fo_home_taskcreate_click_total");
                                EventTracker.getInstance().logEvent("fo_home_create_save_total");
                                if (PreferenceStore.getUnsetValue() == 1) {
                                    EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcometheme");
                                } else {
                                    EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcome");
                                }
                            }
                        });
                        List<TaskTemplate> templates = TemplateManager.getTemplates();
                        adapter.setItems(templates);
                        rvTaskTemplate.setAdapter(adapter);
                    }

                    @Override
                    public void onButtonClicked(AlertDialog alertDialog, ItemHolder holder, int which) {
                    }
                })
                .show();
        EventTracker.getInstance().logEvent("fo_template_dialog_show");
        // Marking "fo_tpl" as shown makes every later call return false, so the dialog appears at
        // most once.
        PreferenceStore.setDialogShow("fo_tpl", true);
        return true;
    }

    public final void refreshTasks() {
        // The guide is shown only on the tasks tab, after the fragment finishes its layout.
        if (isTasksTab() && tasksFragment != null) {
            tasksFragment.showGuideAfterLayout();
        }
    }

    @Override
    public void finish() {
        // The action log is flushed here unless skipExitTracking is set, before the activity
        // starts finishing.
        if (!skipExitTracking) {
            PatchActionLog.flushOnActivityFinish(this);
        }
        super.finish();
    }
}
