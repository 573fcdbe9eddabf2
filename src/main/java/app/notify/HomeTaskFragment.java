package app.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.MainApplication;
import app.todolist.activity.BaseActivity;
import app.todolist.activity.CategoryMagActivity;
import app.todolist.activity.CompletedTasksActivity;
import app.todolist.activity.MainActivity;
import app.todolist.activity.TaskCreateActivity;
import app.todolist.activity.TaskDetailActivity;
import app.todolist.activity.TaskFocusActivity;
import app.todolist.activity.TaskTplCreateActivity;
import app.todolist.activity.TaskTplDetailActivity;
import app.todolist.bean.LitePalBeanBase;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.entry.MediaInfo;
import app.todolist.manager.BitmapLoader;
import app.todolist.manager.CalendarEventManager;
import app.todolist.manager.FocusManager;
import app.todolist.manager.SymbolPickerManager;
import app.todolist.utils.print.Printer;
import app.todolist.view.AdContainer;
import app.todolist.view.GuideBgView;
import app.todolist.view.SearchPanelForTask;
import app.todolist.view.SlideLinearLayout;
import app.todolist.view.SlideWrapperRecyclerView;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import app.todolist.adapter2.CategorySelectAdapter;
import app.todolist.adapter2.PopupAdapter;
import app.todolist.adapter2.TaskListAdapter2;

import app.model.ItemSpan;
import app.model.SymbolEntry;

import app.dialog.DialogHelper.DialogBuilder;
import app.dialog.DialogItem;

import app.todolist.util.PreferenceStore;
import app.todolist.util.BitmapUtils;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;

import app.util.IntentHelper;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.util.ViewStateUtils;

import app.billing.BillingProducts;
import app.todolist.util.DateUtils;
import app.skin.SkinUtils;
import app.todolist.promo.HomePromptManager;

import ad.report.AdDataReportUtils;
import ad.report.AdLog;

import app.analytics.EventTracker;
import app.analytics.PatchActionLog;

import blur.BlurProcessor;
import org.greenrobot.eventbus.EventBus;
import listener.TaskActionListener;
import event.BillingEvent;
import model.PreviewItem;
import listener.ItemClickListener;
import popup.PopupBuilder;
import skinholder.SkinApplier;
import toast.ToastUtils;
import touch.ItemTouchCallback;

import com.lorberio.libbase.activity.PermissionsActivity;
import com.lorberio.libbase.ui.view.ShaderCardView;
import com.lorberio.resimpl.skin.SkinActivity;
import com.lorberio.resimpl.skin.data.SkinCustomItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gyf.immersionbar.ImmersionBar;

import mediation.ad.adapter.AdAdapterSettings;
import mediation.ad.adapter.AbstractAdAdapter;
import mediation.ad.adapter.IAdMediationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import java.util.Locale;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Implements TaskActionListener so the task adapter reports row gestures back here; categoryIndex
 * indexes TaskManager's category options, and index 0 loads the full visible task list instead of
 * one category's tasks.
 */
public class HomeTaskFragment extends PulseFragment implements TaskActionListener {
    /**
     * Position in TaskManager's category options; getSelectedCategory resets it to 0 whenever it
     * points past the end of that list.
     */
    public int categoryIndex = 0;
    /**
     * Set by setTaskFinished when a task is checked or unchecked in category 0, and read once by
     * the next home build of buildHomeItems, which clears it after deciding whether to insert a
     * done banner.
     */
    public boolean pendingCompletedCheck = false;
    /**
     * Lets buildHomeItems log the home content events only on the first home build of this
     * fragment instance; it is cleared in that build.
     */
    public boolean firstLoad = true;
    public SlideWrapperRecyclerView taskRecycler;
    public SkinApplier rootHolder;
    public TaskListAdapter2 taskAdapter;
    /**
     * Drag support for the task list; refreshList turns dragging off while it replaces the rows
     * and back on afterwards.
     */
    public ItemTouchCallback touchHelper;
    public RecyclerView categoryRecycler;
    public CategorySelectAdapter categoryAdapter;
    public TaskCategory currentCategory;
    /**
     * Sort type captured when a drag starts, so showManualSortDialog can tell whether the drag
     * switched the sort to manual and can restore the earlier type on cancel.
     */
    public int sortMode;
    /**
     * Sort id ticked in the sort dialog; it is only stored when the dialog is confirmed with a
     * value different from the stored sort type.
     */
    public int sortOption;
    public SearchView searchView;
    public SearchPanelForTask searchPanel;
    public ViewGroup searchLayout;
    /**
     * The bubble event is logged at most once per fragment instance; bubbleEnabled must be true
     * and the empty icon shown for showBubbleIfNeeded to set this.
     */
    public boolean bubbleShown = false;
    public boolean bubbleEnabled = false;
    /**
     * Set in onCreateTaskResult when the home enter count is at most 1, true only for a result
     * code of -100; it later drives the guidance view, the bubble and the permission prompts at
     * the end of the swipe guide.
     */
    public boolean fromWelcome;

    public View guidanceLayout;
    public View guidanceContainer;
    public View guidanceImage;
    public View guidanceText;
    /**
     * True when the host activity was opened from the welcome page; only used to choose extra log
     * events and the fromPage extra.
     */
    public final boolean isWelcomeActive() {
        return BaseActivity.isFromPage(getActivity(), "page_welcome");
    }

    /**
     * The skin item last applied by applySkin; a stored item with the same custom id makes
     * applySkin return without reloading the bitmap.
     */
    public SkinCustomItem lastSkinItem;
    /**
     * Produces year, month and day digits with no separators, used in the PDF file name built by
     * formatFileName.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Created with the looper of the thread that builds the fragment; it runs deleteUndoRunnable
     * for the delete undo bar.
     */
    public final Handler handler = new Handler();
    /**
     * Row waiting for deletion while the undo bar is shown; commitPendingDelete deletes its task
     * and clearDeleteUndo drops it.
     */
    public PreviewItem pendingDeleteItem = null;

    /**
     * When this fires, clearDeleteUndo(true) deletes the pending task, but only if the undo bar is
     * still visible at that moment.
     */
    public Runnable deleteUndoRunnable = new Runnable() {
        @Override
        public void run() {
            clearDeleteUndo(true);
        }
    };
    /**
     * Popup that shows the swipe guide over the whole fragment; guideHolder wraps its view once
     * inflated, and guideLocation receives the highlighted row's window position.
     */
    public final PopupBuilder guideHelper = new PopupBuilder();
    public ItemHolder guideHolder = null;
    public final int[] guideLocation = new int[2];
    /**
     * Popup holding the overflow menu opened from the tag management button.
     */
    public final PopupBuilder popupMenu = new PopupBuilder();
    /**
     * Kept so that tapping print again while this dialog is showing does nothing instead of
     * stacking a second dialog.
     */
    public AlertDialog printDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tasks, container, false);

        // rootHolder must exist before initViews, because initViews looks up the list, category
        // strip and click targets through it.
        rootHolder = new SkinApplier(root);
        initViews(root);

        boolean isRtl = ScreenUtils.isRtl(root);

        // A scaleX of -1 mirrors the background texture horizontally in right-to-left layouts; 1
        // leaves it unchanged.
        rootHolder.setScaleXById(R.id.main_texture, isRtl ? -1 : 1);
        // Assumes the host is a SkinActivity; a non-empty gradient string becomes a top-to-bottom
        // gradient shape on the texture background, otherwise the background drawable is cleared.
        String mainGradientString = ((SkinActivity) getActivity()).getCurrentEntry().getMainGradientString();
        if (!StringUtils.isEmpty(mainGradientString)) {
            rootHolder.setSkinBackgroundById(R.id.main_texture_bg, "shape_rect_orientation:t2b_gradient:" + mainGradientString);
        } else {
            rootHolder.setBackgroundDrawableById(R.id.main_texture_bg, null);
        }

        // Runs after the base background is set so that a custom skin image, when present, is
        // layered over it.
        applySkin();

        View none = rootHolder.findView(R.id.task_none);
        // The empty icon's background may be missing or not support mirroring; any failure here is
        // ignored so view creation continues.
        try {
            none.getBackground().setAutoMirrored(isRtl);
        } catch (Exception ignored) {
        }

        // The VIP banner starts hidden even though initViews wires its close and click handlers.
        rootHolder.setVisibleById(R.id.home_vip_layout, false);
        initSearchPanel(root);
        // searchState is still 0 at this point, so this call only asks a BaseActivity host to hide
        // the soft keyboard.
        handleBackPress();
        rootHolder.setOnClickListenerById(R.id.focus_main_top, v -> onFocusClick(v));
        return root;
    }

    /**
     * Opens the focus screen for the running focus task; after launching it sets the activity's
     * result-pending flag, so further taps do nothing while that flag stays set.
     */
    private void onFocusClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            LitePalBeanBase focusBean = FocusManager.getInstance().getFocusTask();
            if (focusBean != null) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (!baseActivity.isResultPending()) {
                    Intent intent = new Intent(getActivity(), TaskFocusActivity.class);
                    intent.putExtra("task_entry_id", focusBean.getId());
                    startActivity(intent);
                    baseActivity.setResultPending(true);
                    EventTracker.getInstance().logEvent("focus_taskpage_entrance_click");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the custom skin each time the fragment resumes; the custom-id check inside
        // applySkin keeps this cheap when nothing changed.
        applySkin();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleBar pads the category strip below the status bar; dark status bar icons are used
        // for light skins, and the bar is only initialised when the host is a BaseActivity.
        ImmersionBar bar = ImmersionBar.with(this)
                .titleBar(R.id.category_layout);
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            bar.statusBarDarkFont(((BaseActivity) activity).isLightSkin()).init();
        }
    }

    /**
     * Shows the user's custom skin image behind the list, blurred and faded according to the
     * item's settings, and hides that layer when there is no custom item or anything fails.
     */
    public final void applySkin() {
        try {
            SkinCustomItem item = PreferenceStore.getSkinCustomItem();
            // Skips reloading when the stored item has the same custom id as the one already
            // applied.
            if (lastSkinItem != null && item != null && StringUtils.isSame(lastSkinItem.getCustomId(), item.getCustomId())) {
                return;
            }

            if (item != null) {
                if (item.getMediaBean() != null) {
                    MediaInfo mediaInfo = new MediaInfo(item.getMediaBean());
                    Bitmap bitmap = BitmapLoader.getInstance().loadMediaCoverScreen(getActivity(), mediaInfo, true);
                    if (BitmapUtils.isUsable(bitmap)) {
                        // Maps the 0 to 100 blur setting onto a radius of 0 to 25: a setting of 60
                        // gives 0.6 * 25 = 15, a setting of 100 gives 25, and any setting below 4
                        // truncates to 0, which shows the bitmap without blurring.
                        int blurRadius = (int) (item.getBlur() / 100f * 25);
                        if (blurRadius == 0) {
                            rootHolder.setImageBitmapById(R.id.main_texture_custom, bitmap);
                        } else {
                            // Blurs a mutable ARGB_8888 copy so the loaded bitmap itself is not
                            // written to.
                            Bitmap blurBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            BlurProcessor.getInstance(MainApplication.getInstance()).blur(blurBitmap, blurRadius);
                            rootHolder.setImageBitmapById(R.id.main_texture_custom, blurBitmap);
                        }
                        // Opacity is stored as 0 to 100 and applied as alpha, so a setting of 40
                        // gives 0.4.
                        rootHolder.setAlphaById(R.id.main_texture_custom, item.getOpacity() / 100f);
                        rootHolder.setVisibleById(R.id.main_texture_custom, true);
                    }
                }
                // The item is remembered even when it has no media or the bitmap is unusable, so
                // applySkin will not retry until the custom id changes.
                lastSkinItem = item;
            } else {
                rootHolder.setVisibleById(R.id.main_texture_custom, false);
                lastSkinItem = null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            rootHolder.setVisibleById(R.id.main_texture_custom, false);
            lastSkinItem = null;
        }
    }

    /**
     * Wires the add button, the empty icon, the undo button and the management button; called at
     * the end of initViews.
     */
    public final void bindClickListeners() {
        rootHolder.setOnClickListenerById(R.id.iv_task_add, v -> onPlusClick(v));
        rootHolder.setOnClickListenerById(R.id.task_none, v -> onGuideClick(v));
        rootHolder.setOnClickListenerById(R.id.delete_task_undo, v -> onUndoClick(v));
        rootHolder.setOnClickListenerById(R.id.tag_management, v -> onManageClick(v));
    }

    private void onPlusClick(View v) {
        EventTracker.getInstance().logEvent("home_taskcreate_click_plus");
        openCreateTask();
        if (isWelcomeActive()) {
            EventTracker.getInstance().logEvent("fo_home_taskcreate_plus_click");
        }
    }

    private void onUndoClick(View v) {
        cancelDeleteUndo();
    }

    private void onManageClick(View v) {
        PatchActionLog.recordAction("more");
        showPopupMenu(getActivity(), rootHolder.findView(R.id.tag_management_anchor));
        EventTracker.getInstance().logEvent("home_more_click");
    }

    /**
     * Makes the sync bar visible first and then sets the progress, but only when the bar actually
     * reports itself as shown.
     */
    public void showSyncProgress(int progress) {
        setSyncVisible(true);
        if (rootHolder.isShownById(R.id.sync_progress_layout)) {
            rootHolder.setProgressById(R.id.sync_progress, progress);
        }
    }

    /**
     * Returns early before the view exists and when the visibility would not change; the start
     * event is logged only on a change from hidden to visible.
     */
    public void setSyncVisible(boolean visible) {
        if (rootHolder == null) {
            return;
        }
        boolean lastVisible = rootHolder.isShownById(R.id.sync_progress_layout);
        if (visible == lastVisible) {
            return;
        }

        if (!lastVisible) {
            EventTracker.getInstance().logEvent("sync_start_home_show");
        }

        rootHolder.setVisibleById(R.id.sync_progress_layout, visible);
    }

    /**
     * The back button clears the query with submit set, which triggers the query listener and so
     * filterTasks with an empty string, and then leaves search mode.
     */
    public final void initSearchPanel(View root) {
        new ItemHolder(root).setOnClickListenerForIds(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.search_view_layout == v.getId()) {
                } else if (R.id.search_back == v.getId()) {
                    searchView.setQuery("", true);
                    exitSearchMode();
                }
            }
        }, R.id.search_view_layout, R.id.search_back);

        searchPanel = root.findViewById(R.id.search_panel_task);
        searchLayout = root.findViewById(R.id.search_view_layout);
        searchView = root.findViewById(R.id.search_view);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * 1 while search mode is open, 0 otherwise; enterSearchMode and exitSearchMode are the only
     * places that set it.
     */
    public int searchState = 0;

    /**
     * While search is open it removes focus from the field, filters by the current query text and
     * re-enters search mode; otherwise it only asks a BaseActivity host to hide the soft keyboard.
     */
    public void handleBackPress() {
        if (searchState == 1) {
            searchView.clearFocus();
            filterTasks(searchView.getQuery().toString());
            enterSearchMode();
        } else {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideSoftInput(null);
            }
        }
    }

    /**
     * Reused between searches: cleared and refilled on each non-empty query before being passed to
     * the search panel.
     */
    public final List<PreviewItem> searchResults = new ArrayList<>();

    /**
     * Every text change filters at once; submit returns false, so the SearchView's own submit
     * handling still applies.
     */
    public final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        private String query = "";
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            query = newText;
            filterTasks(query);
            return true;
        }
    };

    /**
     * False until the first non-empty query of a search session; filterTasks uses it to log the
     * search input once and to tell buildHomeItems which build is the first search.
     */
    public boolean searchActive = false;

    /**
     * Resets the first-search tracking and the panel's click-report flags, attaches the panel,
     * then shows the search field while the category strip becomes invisible but keeps its space.
     */
    public void enterSearchMode() {
        searchActive = false;
        searchState = 1;
        if (searchPanel != null) {
            searchPanel.taskClickReported = false;
            searchPanel.completedClickReported = false;
            searchPanel.attach(getActivity(), this);
        }

        ViewUtils.setVisibleOrGone(searchPanel, true);
        ViewUtils.setVisibleOrInvisible(searchLayout, true);
        ViewUtils.setVisibleOrInvisible(categoryRecycler, false);
        // Starts with an empty query, which makes the panel show the current home rows.
        filterTasks("");

        TaskCategory selectedCategory = getSelectedCategory();
        if (selectedCategory != null) {
            // With a category selected the hint reads as the category name, a slash, a space and
            // the search hint text.
            searchView.setQueryHint(selectedCategory.getCategoryName() + "/ " + getString(R.string.search_hint));
        } else {
            searchView.setQueryHint(getString(R.string.search_hint));
        }
    }

    /**
     * Returns true only when it actually closed search mode, so a caller can treat the back press
     * as consumed.
     */
    public boolean exitSearchMode() {
        if (searchState == 1) {
            searchState = 0;

            ViewUtils.setVisibleOrGone(searchPanel, false);
            ViewUtils.setVisibleOrGone(searchLayout, false);
            ViewUtils.setVisibleOrInvisible(categoryRecycler, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the guidance views, sets up the task list with drag support and the category strip,
     * builds the first rows, and wires the VIP banner and the other click targets.
     */
    public void initViews(View root) {
        guidanceContainer = root.findViewById(R.id.new_user_guidance_view);
        guidanceImage = guidanceContainer.findViewById(R.id.guidance_img);
        guidanceText = guidanceContainer.findViewById(R.id.guidance_text);
        guidanceLayout = guidanceContainer.findViewById(R.id.guidance_create_layout);

        guidanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateTaskGuide();
            }
        });

        taskRecycler = (SlideWrapperRecyclerView) rootHolder.findView(R.id.rv_note_list);
        taskAdapter = new TaskListAdapter2(taskRecycler, true);
        taskAdapter.setActionListener(this);

        taskRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        taskRecycler.setAdapter(taskAdapter);

        // onMove reorders rows inside the adapter as the drag passes over them and returns false.
        touchHelper = new ItemTouchCallback(new ItemTouchCallback.ItemTouchListener() {
            @Override
            public boolean onMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder dst) {
                taskAdapter.onItemMove(src, dst);
                return false;
            }

            @Override
            public void onDragEnd(RecyclerView rv, RecyclerView.ViewHolder vh) {
                FragmentActivity act = getActivity();
                if (vh instanceof ItemHolder) {
                    Object tag = ((ItemHolder) vh).getTag();
                    if (tag instanceof PreviewItem) {
                        ((PreviewItem) tag).saveSortOrder(act);
                    }
                }
                showManualSortDialog(act);
            }

            @Override
            public void onDragStart() {
                // Records the sort type in effect before the drag so it can be compared and
                // restored after the drop.
                sortMode = PreferenceStore.getSortType();
                PatchActionLog.recordAction("longp");
            }
        });
        // Dragging starts with a long press on a row.
        touchHelper.setLongPressEnabled(true);

        ItemTouchHelper helper = new ItemTouchHelper(touchHelper);
        helper.attachToRecyclerView(taskRecycler);

        categoryRecycler = (RecyclerView) rootHolder.findView(R.id.category_layout);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // The category adapter is created with categoryIndex as its initial selection.
        categoryAdapter = new CategorySelectAdapter(TaskManager.getInstance().getCategoryOptions(), categoryIndex);
        categoryRecycler.setAdapter(categoryAdapter);

        categoryAdapter.setItemClickListener(new ItemClickListener<TaskCategory>() {
            @Override
            public void onItemClick(TaskCategory item, int pos) {
                selectCategory(pos);
            }
        });

        startPulseAnimation(rootHolder.findView(R.id.main_addImage2));
        // Builds the first rows, which also updates the loading or empty state before the
        // remaining click listeners are bound.
        refreshList();

        rootHolder.setOnClickListenerForIds(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.home_vip_close == v.getId()) {
                    rootHolder.setVisibleById(R.id.home_vip_layout, false);
                    EventTracker.getInstance().logEvent("home_vip_banner_close");
                } else if (R.id.home_vip_layout == v.getId()) {
                    BaseActivity.startVip(v.getContext(), "hometop");
                    EventTracker.getInstance().logEvent("home_vip_banner_click");

                    PreferenceStore.setHomeTopVip(true);
                }
            }
        }, R.id.home_vip_close, R.id.home_vip_layout);

        EventTracker.getInstance().logEvent("home_vip_banner_show");
        bindClickListeners();
    }

    /**
     * Finds the strip position whose category index equals the argument and selects it; for
     * example, with index 3 and a strip holding a null entry and then a category of index 3, the
     * position is 1. A null entry also becomes the candidate when the argument is 1, but a later
     * real match still wins because only a real match breaks the loop, and with no match the
     * position stays 0.
     */
    public void selectCategoryByIndex(int fsSystemType) {
        List<TaskCategory> values = categoryAdapter.getItems();
        int pos = 0;
        for (int i = 0; i < values.size(); i++) {
            TaskCategory category = values.get(i);
            if (category != null) {
                if (category.getIndex() == fsSystemType) {
                    pos = i;
                    break;
                }
            } else if (fsSystemType == 1) {
                pos = i;
            }
        }

        selectCategory(pos);
        categoryAdapter.setSelectedPosition2(pos);
        categoryRecycler.scrollToPosition(pos);

        PatchActionLog.recordAction("category");
    }

    /**
     * Stores the new position and rebuilds the list; it does not change the strip's highlighted
     * item, which selectCategoryByIndex sets itself.
     */
    public void selectCategory(int pos) {
        EventTracker.getInstance().logEvent("home_category_click_total");

        categoryIndex = pos;
        if (categoryIndex != 0) {
            EventTracker.getInstance().logEvent("home_othercategory_show");
        }

        refreshList();
    }

    /**
     * Rebuilds all home rows from the currently loaded tasks, then updates the empty state and any
     * open search panel.
     */
    public void refreshList() {
        if (taskAdapter != null) {
            if (touchHelper != null) {
                touchHelper.setDragEnabled(false);
            }

            List<TaskBean> tasks = loadVisibleTasks();

            taskAdapter.setItems(buildHomeItems(tasks, true, true, this));
            taskAdapter.notifyDataSetChanged();

            if (touchHelper != null) {
                touchHelper.setDragEnabled(true);
            }
        }

        // Header rows count as items, so the empty state only appears when no section and no
        // completed link was produced.
        updateEmptyState(this.taskAdapter == null || this.taskAdapter.getItemCount() == 0);
        // Keeps an open search panel consistent with the rows just rebuilt.
        refreshSearchQuery();
    }

    /**
     * Groups the tasks into the home sections in the user's section order.
     * Search results are built with isHome false; reportSearch marks the first search input.
     */
    public static List<PreviewItem> buildHomeItems(List<TaskBean> tasks, boolean isHome, boolean reportSearch, HomeTaskFragment fragment) {
        List<PreviewItem> items = new ArrayList<>();
        List<TaskBean> previousTasks = new ArrayList<>();
        List<TaskBean> todayTasks = new ArrayList<>();
        List<TaskBean> futureTasks = new ArrayList<>();
        List<TaskBean> noDateTasks = new ArrayList<>();
        List<TaskBean> completedTodayTasks = new ArrayList<>();
        List<TaskBean> completedTasks = new ArrayList<>();
        // Sorts each task into one bucket; a trigger time of -1 means the task has no date. For
        // example, an unfinished task due today goes to today, one due yesterday goes to previous,
        // one due tomorrow goes to future, one with no date goes to no-date, and a finished task
        // goes to completed and also to completed-today when its finish time is today.
        for (TaskBean task : tasks) {
            long triggerTime = task.getTriggerTime();
            // Tasks due today or earlier are split by finish state first; later and undated tasks
            // are handled below.
            if (triggerTime != -1L && (DateUtils.isBeforeToday(triggerTime) || DateUtils.isToday(triggerTime))) {
                if (!task.isFinish()) {
                    if (DateUtils.isToday(triggerTime)) {
                        todayTasks.add(task);
                        continue;
                    }
                    if (DateUtils.isBeforeToday(triggerTime)) {
                        previousTasks.add(task);
                    }
                    continue;
                }
                // Every finished task lands in completedTasks; only those with a finish time today
                // are also listed under completed-today.
                if (task.getFinishTime() != -1L && DateUtils.isToday(task.getFinishTime())) {
                    completedTodayTasks.add(task);
                }
                completedTasks.add(task);
                continue;
            }
            if (!task.isFinish()) {
                if (triggerTime != -1L) {
                    futureTasks.add(task);
                    continue;
                }
                noDateTasks.add(task);
                continue;
            }
            if (task.getFinishTime() != -1L && DateUtils.isToday(task.getFinishTime())) {
                completedTodayTasks.add(task);
            }
            completedTasks.add(task);
        }
        // Undated tasks are appended after the dated future ones, so they share the future section
        // and always come last in it.
        futureTasks.addAll(noDateTasks);
        boolean hasToday = todayTasks.size() > 0;
        boolean hasFuture = futureTasks.size() > 0;
        boolean hasCompletedToday = completedTodayTasks.size() > 0;
        boolean hasPrevious = previousTasks.size() > 0;
        // Each stored section id from 1 to 4 emits its header only when that section has tasks,
        // and its task rows only when the section is expanded. Headers use row types 1 to 4 and
        // their tasks types 10 to 13; printTasks depends on these pairs.
        for (Integer section : PreferenceStore.getHomeLabelOrder()) {
            if (section.intValue() == 1) {
                if (hasPrevious) {
                    items.add(new PreviewItem(1, R.string.general_previous));
                    if (PreferenceStore.isPreviousExpand()) {
                        for (TaskBean task : previousTasks) {
                            items.add(new PreviewItem(10, task));
                        }
                    }
                }
                continue;
            }
            if (section.intValue() == 2) {
                if (hasToday) {
                    items.add(new PreviewItem(2, R.string.today));
                    if (PreferenceStore.isTodayExpand()) {
                        for (TaskBean task : todayTasks) {
                            items.add(new PreviewItem(11, task));
                        }
                    }
                }
                continue;
            }
            if (section.intValue() == 3) {
                if (hasFuture) {
                    items.add(new PreviewItem(3, R.string.general_future));
                    if (PreferenceStore.isOtherExpand()) {
                        for (TaskBean task : futureTasks) {
                            items.add(new PreviewItem(12, task));
                        }
                    }
                }
                continue;
            }
            if (section.intValue() == 4 && hasCompletedToday) {
                items.add(new PreviewItem(4, R.string.general_completed_today));
                if (PreferenceStore.isCompletedExpand()) {
                    for (TaskBean task : completedTodayTasks) {
                        items.add(new PreviewItem(13, task));
                    }
                }
            }
        }
        if (fragment != null) {
            // After finishing a task in the "all" category, show the all-done banner once
            if (isHome && fragment.categoryIndex == 0 && fragment.pendingCompletedCheck && items.size() > 0) {
                fragment.pendingCompletedCheck = false;
                // When today's tasks are done but previous or future tasks remain, a today header
                // and the today-done banner are put at positions 0 and 1; when nothing unfinished
                // remains at all, only the all-done banner goes at position 0.
                if (!hasToday) {
                    if (!hasFuture && !hasPrevious) {
                        items.add(0, new PreviewItem(5, R.string.completed_all_tasks));
                        EventTracker.getInstance().logEvent("home_all_alldone_show");
                    } else {
                        items.add(0, new PreviewItem(2, R.string.today));
                        items.add(1, new PreviewItem(5, R.string.completed_all_tasks_today));
                        EventTracker.getInstance().logEvent("home_all_todaydone_show");
                    }
                }
            }
            // A closing row of type 6 follows whenever any finished task exists, whether or not
            // its completed-today section was shown.
            if (completedTasks.size() > 0) {
                items.add(new PreviewItem(6, R.string.detail_more_done));
            }
            if (isHome) {
                // These home events are logged once per fragment instance; with no tasks,
                // completedTasks and tasks both have size 0, so the all-done event is logged
                // together with the no-task event.
                if (fragment.firstLoad) {
                    fragment.firstLoad = false;
                    if (completedTasks.size() == tasks.size()) {
                        EventTracker.getInstance().logEvent("home_all_havetask_alldone");
                    } else {
                        EventTracker.getInstance().logEvent("home_all_havetask_withundo");
                    }
                    if (hasToday) {
                        EventTracker.getInstance().logEvent("home_all_have_task_withtoday");
                    }
                    if (hasFuture) {
                        EventTracker.getInstance().logEvent("home_all_have_task_withother");
                    }
                    if (hasToday && hasFuture) {
                        EventTracker.getInstance().logEvent("home_all_have_task_both");
                    }
                    if (hasCompletedToday) {
                        EventTracker.getInstance().logEvent("home_completedtask_show");
                    }
                    EventTracker.getInstance().logEvent("home_all_show");
                    if (tasks.size() > 0) {
                        EventTracker.getInstance().logEvent("home_all_havetask");
                    } else {
                        EventTracker.getInstance().logEvent("home_all_notask");
                    }
                }
                // Tells the adapter which of the four sections currently have tasks.
                TaskListAdapter2 adapter = fragment.taskAdapter;
                if (adapter != null) {
                    adapter.setSectionThreeExpanded(hasFuture);
                    fragment.taskAdapter.setSectionTwoExpanded(hasToday);
                    fragment.taskAdapter.setSectionOneExpanded(hasPrevious);
                    fragment.taskAdapter.setSectionFourExpanded(hasCompletedToday);
                }
            } else if (reportSearch) {
                if (hasToday || hasFuture) {
                    EventTracker.getInstance().logEvent("search_input_result_show");
                }
                if (completedTasks.size() > 0) {
                    EventTracker.getInstance().logEvent("search_input_result_completedlist_show");
                }
            }
        }
        return items;
    }

    /**
     * Re-runs the filter with the field's current text when the search panel is visible, treating
     * a null query as empty.
     */
    public void refreshSearchQuery() {
        if (ViewStateUtils.isVisible(searchPanel)) {
            CharSequence query = searchView.getQuery();
            filterTasks(query != null ? query.toString() : "");
        }
    }

    /**
     * Does nothing before the search panel is found; an empty query shows the adapter's current
     * home rows, or null when there is no adapter.
     */
    public void filterTasks(String query) {
        if (null == searchPanel) {
            return;
        }

        if (StringUtils.isEmpty(query)) {
            searchPanel.showResults(query, taskAdapter == null ? null : taskAdapter.getItems());
            return;
        }

        // Captured before the flag changes, so only the first non-empty query of a session counts
        // as the first search.
        boolean firstSearch = !searchActive;
        if (!searchActive) {
            searchActive = true;
            EventTracker.getInstance().logEvent("search_input");
        }

        List<TaskBean> filtered = new ArrayList<>();
        // Matches against tasks loaded for the current category again, case-insensitively by
        // substring: a query of "MILK" matches a task whose text contains "buy milk".
        List<TaskBean> tasks = loadVisibleTasks();
        for (int i = 0; i < tasks.size(); i++) {
            TaskBean task = tasks.get(i);
            if (task != null && task.getAllText().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(task);
            }
        }

        // Built with isHome false, so the done banner, the home events and the adapter's section
        // flags are skipped; the stored expand settings still apply, so a collapsed section shows
        // only its header in the results.
        List<PreviewItem> items = buildHomeItems(filtered, false, firstSearch, this);
        searchResults.clear();
        if (items != null) {
            searchResults.addAll(items);
        }

        // The count covers rows, not tasks: two matches due today give one header and two task
        // rows, so the hint receives 3.
        int hits = searchResults.size();
        if (hits > 0) {
            searchPanel.setTvSearchNumHint(hits);
        } else {
            searchPanel.onHide();
        }
        searchPanel.showResults(query, searchResults);
    }

    /**
     * Passes the selected category's name, or an empty name for a category whose index is 1; an
     * out-of-range categoryIndex adds no category extra, and the search text is added only when
     * non-empty.
     */
    public void openCompletedTasks(String query) {
        Intent intent = new Intent(getActivity(), CompletedTasksActivity.class);

        List<TaskCategory> categories = TaskManager.getInstance().getCategoryOptions();
        if (categoryIndex >= 0 && categoryIndex < categories.size()) {
            TaskCategory selectedCategory = categories.get(categoryIndex);
            if (selectedCategory != null) {
                intent.putExtra("category_name", selectedCategory.getIndex() == 1 ? "" : selectedCategory.getCategoryName());
            }
        }

        if (!StringUtils.isEmpty(query)) {
            intent.putExtra("search_text", query);
        }

        startActivity(intent);
    }

    /**
     * Calendar events open in the calendar and return; other tasks open the template or normal
     * detail screen, with an interstitial tried before launch and the result-pending flag blocking
     * a second launch.
     */
    public void openTask(TaskBean task) {
        if (task.isEvent()) {
            if (task.calendarEvent != null) {
                CalendarEventManager.openCalendarEvent(getActivity(), task.calendarEvent.getId());
            }
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (!baseActivity.isResultPending()) {
                Intent intent = new Intent(getContext(),
                        task.isTemplate() ? TaskTplDetailActivity.class : TaskDetailActivity.class);
                intent.putExtra("task_entry_id", task.getId());
                intent.putExtra("fromPage", "page_taskList");
                MainApplication.getInstance().tryShowAd(activity, "ob_tohome_inter2");
                baseActivity.setResultPending(true);
                // Captured before launch so the result handler can tell whether the task became a
                // reminder task while on the detail screen.
                boolean reminderTask = task.isReminderTask();
                baseActivity.createLauncher(intent)
                        .launch(result -> onTaskDetailResult(reminderTask, task, activity, result));
            }
        }
    }

    /**
     * Any non-null result rebuilds the list and the categories before deciding between the
     * permission prompt and the interstitial.
     */
    private void onTaskDetailResult(boolean reminderTask, TaskBean task, FragmentActivity activity, ActivityResult result) {
        if (result != null) {
            refreshAll();
            // A task that just became a reminder asks for permissions first; the interstitial only shows when no prompt did
            if (!reminderTask && task.isReminderTask() ? !HomePromptManager.showPermissionDialogsOnly((MainActivity) activity, true) : true) {
                showToHomeInterstitial();
            }
        }
    }

    /**
     * Templates are edited through their parent task, opened only when that task exists with
     * status 0 and a toast is shown otherwise; calendar events open in the calendar; other tasks
     * get a due-date dialog in mode 2 whose changes rebuild the list.
     */
    public void openTaskEditor(PreviewItem item, TaskBean task) {
        DueDateDialog dialog = null;
        if (task.isTemplate()) {
            task = TaskManager.findParentTask(task);
            Intent intent = null;
            if (getActivity() != null && task != null && task.getStatus() == 0) {
                intent = new Intent(getActivity(), TaskTplCreateActivity.class);
                intent.putExtra("task_entry_id", task.getId());
                BaseActivity.startActivitySafe(getActivity(), intent);

                EventTracker.getInstance().logEvent("temp_edit_show_reedit_homeleft");
                EventTracker.getInstance().logEvent("temp_edit_show_reedit");
            } else {
                ViewUtils.showToast(getActivity(), R.string.task_tpl_edit_tip);
            }
        } else if (task.isEvent()) {
            if (task.calendarEvent != null) {
                CalendarEventManager.openCalendarEvent(getActivity(), task.calendarEvent.getId());
            }
        } else {
            try {
                if (getActivity() != null) {
                    dialog = DueDateDialog.newInstance(task, 2);
                    dialog.setChangeListener(new DueDateDialog.DueDateChangeListener() {
                        @Override
                        public void onDueDateChanged() {
                            refreshList();
                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), DueDateDialog.TAG);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onOtherExpand(boolean isExpand) {
        setOtherExpanded(isExpand);
        EventTracker.getInstance().logEvent(isExpand ? "home_all_other_unfold" : "home_all_other_fold");
    }

    @Override
    public void onCompletedExpand(boolean isExpand) {
        setCompletedExpanded(isExpand);
        EventTracker.getInstance().logEvent(isExpand ? "home_all_completed_unfold" : "home_all_completed_fold");
    }

    /**
     * Persists the section's expand flag before rebuilding, because buildHomeItems reads the flag
     * from preferences rather than from the adapter.
     */
    public void setCompletedExpanded(boolean isExpand) {
        PreferenceStore.setCompletedExpand(isExpand);
        refreshList();
    }

    public void setOtherExpanded(boolean isExpand) {
        PreferenceStore.setOtherExpand(isExpand);
        refreshList();
    }

    public void setPreviousExpanded(boolean isExpand) {
        PreferenceStore.setPreviousExpand(isExpand);
        refreshList();
    }

    public void setTodayExpanded(boolean isExpand) {
        PreferenceStore.setTodayExpand(isExpand);
        refreshList();
    }

    @Override
    public void onTaskClick(TaskBean task) {
        PatchActionLog.recordAction("taskclick");
        openTask(task);
        EventTracker.getInstance().logEvent("home_task_click_total");

        if (categoryIndex == 0) {
            EventTracker.getInstance().logEvent("home_all_task_click_total");
        }
    }

    @Override
    public void onTaskDelete(PreviewItem item, int pos) {
        try {
            TaskBean task = item.getTask();
            if (task != null) {
                EventTracker.getInstance().logEvent("home_completedtask_delete_click");
                DialogHelper.showDeleteTaskDialog(task, getActivity(), this::refreshList);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        EventTracker.getInstance().logEvent("home_task_dragleft_delete");
    }

    @Override
    public void onTaskReschedule(PreviewItem item, TaskBean task, int pos) {
        if (task.isFinish()) {
            EventTracker.getInstance().logEvent("home_completedtask_reschedule_click");
        }
        EventTracker.getInstance().logEvent("home_task_dragleft_reschedule");
        openTaskEditor(item, task);
    }

    @Override
    public void onPreviousExpand(boolean isExpand) {
        setPreviousExpanded(isExpand);
        EventTracker.getInstance().logEvent(isExpand ? "home_all_previous_unfold" : "home_all_previous_fold");
    }

    @Override
    public void onShowAllCompleted() {
        openCompletedTasks(null);
        EventTracker.getInstance().logEvent("home_completedtask_checkall_click");
    }

    @Override
    public void onTodayExpand(boolean isExpand) {
        setTodayExpanded(isExpand);
        EventTracker.getInstance().logEvent(isExpand ? "home_all_today_unfold" : "home_all_today_fold");
    }

    @Override
    public void onTaskStarClick(TaskBean task, boolean isLike) {
        saveTaskStar(task, isLike);
        if (isLike) {
            EventTracker.getInstance().logEvent("home_task_star_click_total");
        }
    }

    /**
     * Persists the task through the calendar manager for events and the task manager otherwise,
     * then rebuilds the list.
     */
    public void saveTaskStar(TaskBean task, boolean isLike) {
        if (task.isEvent()) {
            CalendarEventManager.getInstance().updatePriority(task);
        } else {
            TaskManager.getInstance().updateActiveTask(task);
        }
        refreshList();
    }

    @Override
    public void onTaskSkip(PreviewItem item, TaskBean task, int pos) {
        skipTask(item, task);
        EventTracker.getInstance().logEvent("home_task_dragleft_skip");
    }

    @Override
    public void onTaskCheck(TaskBean task, boolean isChecked, int pos) {
        if (isChecked) {
            HomePromptManager.showRatePrompt(getActivity());
            EventTracker.getInstance().logEvent("home_task_finish_total_click");
        } else {
            EventTracker.getInstance().logEvent("home_completedtask_reundo_click");
        }

        setTaskFinished(task, isChecked);
        PatchActionLog.recordAction("taskdone");
    }

    @Override
    public void onTaskItemStarClick(TaskBean task, boolean isLike) {
        saveTaskStar(task, isLike);
        if (isLike) {
            EventTracker.getInstance().logEvent("home_task_star_click_total");
        }
        EventTracker.getInstance().logEvent("home_task_star_click_item_total");
    }

    @Override
    public void onClearRemovedItems() {
        BaseListAdapter adapter = taskAdapter;
        if (adapter != null) {
            List<PreviewItem> items = adapter.getItems();
            if (items.size() > 0) {
                boolean found = false;
                ArrayList<PreviewItem> remained = new ArrayList<>();
                for (PreviewItem i : items) {
                    if (!i.isRemoved()) {
                        remained.add(i);
                    } else {
                        found = true;
                    }
                }

                if (found) {
                    taskAdapter.setItems(remained);
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Redraws the current rows without rebuilding them from stored tasks.
     */
    public void notifyTaskListChanged() {
        RecyclerView.Adapter adapter = taskAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calendar events store their finish state, play a sound when finished and rebuild at once;
     * other tasks arm the done banner in the first category and hand the change to TaskManager,
     * with no rebuild in this method.
     */
    public void setTaskFinished(TaskBean task, boolean isFinish) {
        FragmentActivity act = getActivity();
        if (task == null || act == null) {
            return;
        }

        if (task.isEvent()) {
            task.setFinish(isFinish);
            CalendarEventManager.getInstance().updateFinishStatus(task);
            if (isFinish) {
                TaskManager.playTaskCompleteSound(act);
            }
            refreshAll();
        } else {
            if (categoryIndex == 0) {
                // Set to the new state, so unchecking a task in the first category also clears a
                // banner request made earlier.
                pendingCompletedCheck = isFinish;
            }
            if (isFinish) {
                EventTracker.getInstance().logEvent("temp_done_fromhome");
            }
            TaskManager.getInstance().setTaskFinish(getActivity(), task, isFinish, true);
        }
    }

    /**
     * The skip toast appears only when TaskManager reports that the repeat task was advanced.
     */
    public void skipTask(PreviewItem item, TaskBean task) {
        if (TaskManager.getInstance().advanceRepeatTask(task)) {
            ViewUtils.showToast(getActivity(), R.string.task_skip_tip);
        }
    }

    /**
     * The change type is ignored; any data change rebuilds the list.
     */
    public void onDataChanged(Object type) {
        refreshList();
    }

    /**
     * Launches task creation from the guidance view once per pending result, passing the welcome
     * page or the home guide as the source page.
     */
    public void openCreateTaskGuide() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isResultPending()) {
            ((BaseActivity) activity).setResultPending(true);
            EventTracker.getInstance().logEvent("guidepage_create_click");

            if (isWelcomeActive()) {
                BaseActivity.startActivityWithFrom(((BaseActivity) activity), TaskCreateActivity.class, "page_welcome");
                EventTracker.getInstance().logEvent("fo_home_create_click");
            } else {
                BaseActivity.startActivityWithFrom(((BaseActivity) activity), TaskCreateActivity.class, "page_home_guide");
            }
        }
    }

    /**
     * While the guidance view is shown both add buttons are deactivated, and they are activated
     * again when it hides.
     */
    public final void showGuidanceView(boolean show) {
        SkinApplier holder = this.rootHolder;
        if (holder != null) {
            if (show) {
                holder.setVisibleById(R.id.new_user_guidance_view, true);
                this.rootHolder.setActivatedById(R.id.iv_task_add, false);
                this.rootHolder.setActivatedById(R.id.main_addImage2, false);
            } else {
                holder.setVisibleById(R.id.new_user_guidance_view, false);
                this.rootHolder.setActivatedById(R.id.iv_task_add, true);
                this.rootHolder.setActivatedById(R.id.main_addImage2, true);
            }
        }
    }

    /**
     * Stores that the new-user guide is done before hiding it.
     */
    public void dismissGuidanceView() {
        PreferenceStore.setNewUserGuideDone(true);
        showGuidanceView(false);
    }

    /**
     * Refreshes the welcome-flow views after a resume or an arrival from the welcome page: the
     * create guidance shows over an empty list, and the bubble over the empty icon is armed.
     */
    public void updateViews() {
        // The bubble and the guidance view are armed only when the user arrived from the welcome
        // flow, and the guidance only while the list has no rows.
        bubbleEnabled = fromWelcome;
        showGuidanceView(fromWelcome && taskAdapter != null && taskAdapter.getItemCount() == 0);
        showBubbleIfNeeded();
    }

    /**
     * Logs ad report keys for the placement and returns a flag without showing an ad itself; with
     * AdMob the keys carry an am_ prefix, as in ad_am_ob_tohome_inter2_come. It returns false when
     * the placement should show an ad or showIfNew is false, and true only when neither holds.
     */
    public final boolean showInterstitialAd(String placement, boolean showIfNew) {
        if (!AdAdapterSettings.isInitialized()) {
            return false;
        }

        boolean allowLogs = AdAdapterSettings.isAdmob();
        String adPrefix = allowLogs ? "am_" : "";
        AdDataReportUtils.getInstance().logEventByKey("ad_" + adPrefix + placement + "_come");

        if (MainApplication.getInstance().shouldShowAd(placement) || !showIfNew) {
            AdDataReportUtils.getInstance().logEventByKey("ad_" + adPrefix + placement + "_ad_close");
            return false;
        } else {
            AdDataReportUtils.getInstance().logEventByKey("ad_" + adPrefix + placement + "_ad_close_timeline");
            AdDataReportUtils.getInstance().logEventByKey("ad_" + adPrefix + placement + "_ad_close");
            return true;
        }

    }

    // Eligible from the third home visit once a day has passed since the first open
    public boolean showToHomeInterstitial() {
        // 86400000 ms is 24 hours; a spinner appears, the ad is shown 500 ms later and the spinner
        // hides 1000 ms after that, while the show is reported and true returned immediately.
        if (rootHolder != null) {
            int enterCount = PreferenceStore.getHomeEnterCount();
            long sinceFirstOpen = System.currentTimeMillis() - PreferenceStore.getFirstTime();
            if (MainApplication.getInstance().isAdReady() && AdAdapterSettings.shouldLoad("ob_tohome_inter2", enterCount >= 3 && sinceFirstOpen >= 86400000L)) {
                IAdMediationAdapter adapter = AdAdapterSettings.getAdapter(getContext(), null, null, "ob_tohome_inter2");
                if (adapter != null) {
                    rootHolder.setVisibleById(R.id.load_ad, true);
                    rootHolder.postDelayedById(R.id.load_ad, new Runnable() {
                        @Override
                        public void run() {
                            adapter.show2(getActivity());
                            rootHolder.setShownDelayedById(R.id.load_ad, false, 1000L);
                        }
                    }, 500L);
                    AbstractAdAdapter.reportShow("ob_tohome_inter2", adapter);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the native banner adapter only when an activity is present, ads are ready and the
     * placement may load; otherwise null.
     */
    public IAdMediationAdapter loadHomeBanner(Activity activity) {
        if (activity != null && MainApplication.getInstance().isAdReady() && AdAdapterSettings.shouldLoad("ob_home_nativebanner", true)) {
            return AdAdapterSettings.getAdapter(activity, null, null, "ob_home_nativebanner");
        }
        return null;
    }

    /**
     * Fills the banner only while its container is not already shown, then hides it again for
     * users with a purchase; tryShowAd runs in every case once the activity is alive.
     */
    public void loadAdBanner() {
        FragmentActivity activity = getActivity();
        if (rootHolder == null || !IntentHelper.isActivityAlive(activity)) {
            return;
        }

        if (!rootHolder.isShownById(R.id.home_ad_container)) {
            IAdMediationAdapter adapter = loadHomeBanner(activity);
            if (adapter != null) {
                showAdCard(activity, adapter);
            }

            if (BillingProducts.isPurchased()) {
                rootHolder.setVisibleById(R.id.home_ad_container, false);
            }
        }

        MainApplication.getInstance().tryShowAd(activity, "ob_home_nativebanner");
    }

    /**
     * The container is cast to AdContainer; a created ad view replaces its contents and makes it
     * visible, while click interception and the show report run even when no view was created.
     */
    public void showAdCard(Activity activity, IAdMediationAdapter adapter) {
        if (rootHolder == null) {
            return;
        }

        FrameLayout container = (AdContainer) rootHolder.findView(R.id.home_ad_container);

        if (activity != null && adapter != null) {
            try {
                View adView = adapter.createView(activity, AdAdapterSettings.getNativeConfig("ob_home_nativebanner"));
                if (adView != null) {
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);
                }

                DialogHelper.setupAdInterception(activity, adapter, container, adView, true);

                AbstractAdAdapter.reportShow("ob_home_nativebanner", adapter);
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.logAlways("showAdCard e " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the rows, then posts the search so it runs after the current message; the first row
     * holding the task with that id is scrolled to the top with offset 0, and any failure is
     * ignored.
     */
    public void scrollToTask(Long id) {
        refreshList();
        if (null != taskRecycler && null != taskAdapter && null != id) {
            taskRecycler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PreviewItem> items = taskAdapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            PreviewItem item = items.get(i);
                            if (item != null && item.getTask() != null && id == item.getTask().getId()) {
                                if (i >= 0 && i < items.size()) {
                                    RecyclerView.LayoutManager manager = taskRecycler.getLayoutManager();
                                    if (manager instanceof LinearLayoutManager) {
                                        ((LinearLayoutManager) manager).scrollToPositionWithOffset(i, 0);
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * For a selected category other than the first, its tasks are ordered by their position in the
     * sorted active list; for example, with active order C, A, B, category tasks A and C become C,
     * A. A task absent from that list has position -1 and sorts first. It also stores the selected
     * category in currentCategory, which printing reads later.
     */
    public final List<TaskBean> loadVisibleTasks() {
        List<TaskBean> tasks;
        if ((currentCategory = getSelectedCategory()) != null && categoryIndex != 0) {
            final List<TaskBean> activeTasks = TaskManager.getInstance().getSortedActiveTasks();
            tasks = TaskManager.getInstance().getCategoryTasks(currentCategory);
            if (tasks != null && tasks.size() > 0 && tasks.size() > 1) {
                Collections.sort(tasks, new Comparator<TaskBean>() {
                    @Override
                    public int compare(TaskBean o1, TaskBean o2) {
                        return activeTasks.indexOf(o1) - activeTasks.indexOf(o2);
                    }
                });
            }
            // A null category task list becomes an empty list, so callers never receive null from
            // this branch.
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
        } else {
            tasks = TaskManager.getInstance().getVisibleTasks();
        }
        return tasks;
    }

    /**
     * Resets an index past the end of the category options to 0 before reading, so 5 with three
     * categories returns the first one; with no categories it returns null.
     */
    public final TaskCategory getSelectedCategory() {
        List<TaskCategory> categories = TaskManager.getInstance().getCategoryOptions();
        if (categories.size() > 0) {
            if (categoryIndex != 0 && categoryIndex >= categories.size()) {
                categoryIndex = 0;
            }
            return categories.get(categoryIndex);
        }
        return null;
    }

    /**
     * Reloads the category strip from TaskManager; failures are swallowed so a refresh never
     * interrupts the caller.
     */
    public void refreshCategories() {
        try {
            if (categoryAdapter != null) {
                categoryAdapter.setItems(TaskManager.getInstance().getCategoryOptions());
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows only the loading layout until TaskManager has loaded; after that the empty layout
     * follows isEmpty and the image or texts are chosen by category.
     */
    public final void updateEmptyState(boolean isEmpty) {
        if (rootHolder == null || getActivity() == null) {
            return;
        }

        boolean container = TaskManager.getInstance().isLoaded();
        if (!container) {
            rootHolder.setVisibleById(R.id.task_loading_layout, true);
            rootHolder.setVisibleById(R.id.task_empty_layout, false);
            return;
        } else {
            rootHolder.setVisibleById(R.id.task_loading_layout, false);
            rootHolder.setVisibleById(R.id.task_empty_layout, isEmpty);
        }

        boolean isDefaultCategory = categoryIndex == 0;

        // The empty icon is hidden first; setNoneAnimation then shows and animates it only for the
        // first category when the list is empty.
        rootHolder.setVisibleById(R.id.task_none, false);
        setNoneAnimation(isDefaultCategory && isEmpty);

        if (isEmpty) {
            rootHolder.setVisibleById(R.id.task_empty_img_layout, true);
            rootHolder.setVisibleById(R.id.task_category_empty_text, !isDefaultCategory);
            rootHolder.setVisibleById(R.id.task_empty_text, !isDefaultCategory);

            // The first category shows the empty icon with image 1 and hides both texts; other
            // categories show the category-empty text with an image picked by name.
            if (isDefaultCategory) {
                rootHolder.setVisibleById(R.id.task_none, true);
                setEmptyImage(1);
            } else {
                rootHolder.setTextResById(R.id.task_category_empty_text, R.string.task_category_empty);

                List<TaskCategory> list = TaskManager.getInstance().getCategoryOptions();
                if (categoryIndex < 0 || categoryIndex >= list.size()) {
                    setEmptyImage(1);
                } else {
                    TaskCategory c = list.get(categoryIndex);
                    // Names are compared with the localized default category names, so a renamed
                    // or user-made category falls back to image 1.
                    if (c.getCategoryName().equals(getResources().getString(R.string.default_category_work))) {
                        setEmptyImage(3);
                    } else if (c.getCategoryName().equals(getResources().getString(R.string.default_category_personal))) {
                        setEmptyImage(4);
                    } else if (c.getCategoryName().equals(getResources().getString(R.string.default_category_wishlist))) {
                        setEmptyImage(2);
                    } else if (c.getCategoryName().equals(getResources().getString(R.string.default_category_birthday))) {
                        setEmptyImage(5);
                    } else {
                        setEmptyImage(1);
                    }
                }
            }
        }
    }

    /**
     * The shown icon bobs down by 2% of its parent's height over 1 second and back, repeating
     * without end; hiding it cancels the running animation.
     */
    public void setNoneAnimation(boolean show) {
        View iv = rootHolder.findView(R.id.task_none);
        rootHolder.setVisibleById(R.id.task_none, show);

        // Called after the visibility change because showBubbleIfNeeded reads whether the empty
        // icon is shown.
        showBubbleIfNeeded();

        if (iv != null) {
            if (show) {
                TranslateAnimation transform = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.02f);
                transform.setDuration(1000);
                transform.setRepeatCount(-1);
                transform.setRepeatMode(Animation.REVERSE);
                iv.startAnimation(transform);
            } else {
                Animation transform = iv.getAnimation();
                if (transform != null) {
                    transform.cancel();
                }
            }
        }
    }

    /**
     * Logs the bubble event at most once, and only while the empty icon is shown and the welcome
     * flow armed the bubble.
     */
    public void showBubbleIfNeeded() {
        if (rootHolder == null || !rootHolder.isShownById(R.id.task_none)) {
            return;
        }

        if (bubbleEnabled && !bubbleShown) {
            bubbleShown = true;
            EventTracker.getInstance().logEvent("fo_home_bubble_show_total");
        }
    }

    /**
     * Picks the three image parts for types 2 to 5; type 1 and any unknown type use the first set.
     */
    public void setEmptyImage(int picType) {
        int part1 = 0;
        int part2 = 0;
        int part3 = 0;
        if (picType == 2) {
            part1 = R.drawable.ic_task_empty_img2_part1;
            part2 = R.drawable.ic_task_empty_img2_part2;
            part3 = R.drawable.ic_task_empty_img2_part3;
        } else if (picType == 3) {
            part1 = R.drawable.ic_task_empty_img3_part1;
            part2 = R.drawable.ic_task_empty_img3_part2;
            part3 = R.drawable.ic_task_empty_img3_part3;
        } else if (picType == 4) {
            part1 = R.drawable.ic_task_empty_img4_part1;
            part2 = R.drawable.ic_task_empty_img4_part2;
            part3 = R.drawable.ic_task_empty_img4_part3;
        } else if (picType == 5) {
            part1 = R.drawable.ic_task_empty_img5_part1;
            part2 = R.drawable.ic_task_empty_img5_part2;
            part3 = R.drawable.ic_task_empty_img5_part3;
        } else {
            part1 = R.drawable.ic_task_empty_img1_part1;
            part2 = R.drawable.ic_task_empty_img1_part2;
            part3 = R.drawable.ic_task_empty_img1_part3;
        }

        rootHolder.setImageResById(R.id.task_empty_img_part1, part1);
        rootHolder.setImageResById(R.id.task_empty_img_part2, part2);
        rootHolder.setImageResById(R.id.task_empty_img_part3, part3);
    }

    /**
     * Rebuilds the task rows and reloads the category strip, used after changes that can alter
     * category contents.
     */
    public void refreshAll() {
        refreshList();
        refreshCategories();
    }

    @Override
    public void onTaskSymbolClick(TaskBean task, int pos, View v) {
        showSymbolDialog(task, v);
        EventTracker.getInstance().logEvent("home_task_star_click_total");
        EventTracker.getInstance().logEvent("home_task_symbol_click_total");
    }

    public void showSymbolDialog(TaskBean task, View v) {
        showSymbolPicker(getActivity(), task, v);
    }

    /**
     * Static so it can be used without a fragment; the picker reports the chosen symbol, or null
     * for none, to onSymbolSelected.
     */
    public static void showSymbolPicker(Activity activity, TaskBean task, View v) {
        SymbolPickerManager.getInstance().showSymbolPopup(activity, task, v, (symbol, pos) -> onSymbolSelected(task, symbol, pos));
    }

    /**
     * A null symbol clears the task's symbol; a drawable name split on underscores into at least
     * three parts logs per-symbol events, so a name "a_b_c" logs symbol_click_b_c and
     * symbol_click_b_total. Calendar events save through the calendar manager and post a bus event
     * with the task id; other tasks save through TaskManager.
     */
    public static void onSymbolSelected(TaskBean task, SymbolEntry symbol, int pos) {
        if (symbol == null) {
            task.setTaskSymbol("");
            EventTracker.getInstance().logEvent("symbol_clear");
        } else {
            task.setTaskSymbol(symbol.getDrawableName());
            String name = symbol.getDrawableName();
            if (name != null) {
                String[] parts = name.split("_");
                if (parts.length >= 3) {
                    EventTracker.getInstance().logEvent(String.format("symbol_click_%s", parts[1] + "_" + parts[2]));
                    EventTracker.getInstance().logEvent(String.format("symbol_click_%s_total", parts[1]));
                    EventTracker.getInstance().logEvent("symbol_click_total");
                }
            }
        }
        if (task.isEvent()) {
            CalendarEventManager.getInstance().updateSymbol(task);
            BillingEvent event = new BillingEvent(1003);
            event.setTargetId(task.getId());
            EventBus.getDefault().post(event);
        } else {
            TaskManager.getInstance().updateActiveTask(task);
        }
    }

    /**
     * Starts task creation with the current category position; the source page is the welcome page
     * when coming from welcome, the home guide when the list has no rows, and otherwise not set.
     * This reads taskAdapter, so it must run after initViews.
     */
    public final void openCreateTask() {
        PatchActionLog.recordAction("create");
        EventTracker.getInstance().logEvent("home_taskcreate_click_total");
        if (categoryIndex == 0) {
            EventTracker.getInstance().logEvent("home_taskcreate_click_all");
        } else {
            EventTracker.getInstance().logEvent("home_taskcreate_click_notall");
        }

        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, TaskCreateActivity.class);
        intent.putExtra(TaskCreateActivity.EXTRA_HOME_SELECT_CATEGORY, categoryIndex);

        if (isWelcomeActive()) {
            EventTracker.getInstance().logEvent("fo_home_taskcreate_click");
            EventTracker.getInstance().logEvent("fo_home_taskcreate_click_total");
            if (PreferenceStore.getUnsetValue() == 1) {
                EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcometheme");
            } else {
                EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcome");
            }
            intent.putExtra("fromPage", "page_welcome");
        } else if (taskAdapter.getItems() == null || taskAdapter.getItems().size() <= 0) {
            intent.putExtra("fromPage", "page_home_guide");
        }

        intent.putExtra(TaskCreateActivity.EXTRA_CREATE_FROM_TASK_FRAGMENT, true);
        // The result launcher is only used when the host is a BaseActivity; the interstitial
        // attempt below runs either way.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).createLauncher(intent)
                    .launch(result -> HomeTaskFragment.this.onCreateTaskResult(activity, result));
        }

        MainApplication.getInstance().tryShowAd(activity, "ob_tohome_inter2");
    }

    /**
     * From the second home visit on, when no main dialog was shown, the interstitial and banner
     * are tried; when a dialog was shown and ads are ready, only ad report keys are logged, using
     * the same eligibility as showToHomeInterstitial (at least 3 visits and 24 hours since first
     * open). Earlier visits only record whether the result code was -100 in fromWelcome.
     */
    private void onCreateTaskResult(FragmentActivity activity, ActivityResult result) {
        if (activity instanceof MainActivity && result != null) {
            int resultCode = result.getResultCode();
            int enterCount = PreferenceStore.getHomeEnterCount();
            if (enterCount > 1) {
                if (!HomePromptManager.showMainDialogs((MainActivity) activity, resultCode == -100)) {
                    showToHomeInterstitial();
                    loadAdBanner();
                } else if (MainApplication.getInstance().isAdReady()) {
                    int count = PreferenceStore.getHomeEnterCount();
                    long sinceFirstOpen = System.currentTimeMillis() - PreferenceStore.getFirstTime();
                    showInterstitialAd("ob_tohome_inter2", count >= 3 && sinceFirstOpen >= 86400000L);
                }
            } else {
                fromWelcome = resultCode == -100;
            }
        }
    }

    /**
     * Inflates the popup layout and fills it through initPopupMenu once the view exists.
     */
    public final void showPopupMenu(Activity host, View anchor) {
        EventTracker.getInstance().logEvent("homemore_pro_show");
        EventTracker.getInstance().logEvent("home_more_print_show");
        popupMenu.show(host, R.layout.popup_layout_rv, anchor, view -> initPopupMenu(host, view));
    }

    /**
     * Each menu entry carries an id from 0 to 4 in its first value, which onPopupItemClick
     * dispatches on.
     */
    private void initPopupMenu(Activity activity, View view) {
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.popup_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            PopupAdapter adapter = new PopupAdapter();
            ArrayList<ItemSpan> items = new ArrayList<>();
            items.add(new ItemSpan(0, R.string.manage_categories));
            items.add(new ItemSpan(1, R.string.general_search));
            items.add(new ItemSpan(2, R.string.task_sort));
            items.add(new ItemSpan(3, R.string.general_print));
            items.add(new ItemSpan(4, R.string.join_vip));
            adapter.setItems(items);
            adapter.setItemClickListener((item, pos) -> onPopupItemClick(activity, item, pos));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismisses the menu first, then opens category management, search, sort, print or the VIP
     * page by the entry's id.
     */
    private void onPopupItemClick(Activity activity, ItemSpan item, int pos) {
        popupMenu.dismiss();
        if (item.getX() == 0) {
            PatchActionLog.recordAction("morecatemg");
            openCategoryManager();
            EventTracker.getInstance().logEvent("home_more_mag_click");
        } else if (item.getX() == 1) {
            PatchActionLog.recordAction("moresearch");
            enterSearchMode();
            EventTracker.getInstance().logEvent("search_click");
            EventTracker.getInstance().logEvent(categoryIndex == 0 ? "search_click_all" : "search_click_category");
        } else if (item.getX() == 2) {
            PatchActionLog.recordAction("moresort");
            showSortDialog(activity);
            EventTracker.getInstance().logEvent("sort_click");
        } else if (item.getX() == 3) {
            if (activity instanceof BaseActivity) {
                printTasks((BaseActivity) activity);
            }
        } else if (item.getX() == 4) {
            PatchActionLog.recordAction("morevip");
            BaseActivity.startVip(getActivity(), "homemore");
            EventTracker.getInstance().logEvent("homemore_pro_click");
        }
    }

    /**
     * Offers the four section ranges with today pre-ticked; on confirm (position 0) each ticked
     * range adds its header type and row type, so ticking today and future yields {2, 11, 3, 12},
     * and printing runs after the storage permission request.
     */
    public final void printTasks(BaseActivity activity) {
        EventTracker.getInstance().logEvent("home_more_print_click");

        if (printDialog != null && printDialog.isShowing()) {
            return;
        }
        EventTracker.getInstance().logEvent("home_more_print_box_show");

        List<DialogItem> items = new ArrayList<>();
        items.add(new DialogItem().setId(1).setTitleRes(R.string.general_previous));
        items.add(new DialogItem().setId(2).setTitleRes(R.string.today).setChecked(true));
        items.add(new DialogItem().setId(3).setTitleRes(R.string.general_future).setChecked(false));
        items.add(new DialogItem().setId(4).setTitleRes(R.string.general_completed_today));

        printDialog = DialogHelper.createMultiChoiceDialogBuilder(activity).setTitleRes(R.string.print_time_range).setConfirmTextRes(R.string.general_print)
                .setCancelTextRes(R.string.general_cancel).setItems(items)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int pos) {
                        if (pos == 0) {
                            HashSet<Integer> selected = new HashSet<>();
                            for (DialogItem item : items) {
                                if (item.isChecked()) {
                                    int statusType = item.getId();
                                    if (statusType == 1) {
                                        selected.add(1);
                                        selected.add(10);
                                        EventTracker.getInstance().logEvent("home_more_print_previous_save");
                                    } else if (statusType == 2) {
                                        selected.add(2);
                                        selected.add(11);
                                        EventTracker.getInstance().logEvent("home_more_print_today_save");
                                    } else if (statusType == 3) {
                                        selected.add(3);
                                        selected.add(12);
                                        EventTracker.getInstance().logEvent("home_more_print_future_save");
                                    } else if (statusType == 4) {
                                        selected.add(4);
                                        selected.add(13);
                                        EventTracker.getInstance().logEvent("home_more_print_completed_save");
                                    }
                                }
                            }

                            activity.requestPermission(activity, PermissionsActivity.AndroidPermissionType.OTHER_READ_WRITE,
                                    () -> printSelected(activity, selected));
                        }
                    }

                    private void printSelected(BaseActivity activity, HashSet<Integer> selected) {
                        ArrayList<Object> printList = new ArrayList<>();
                        if (currentCategory != null && categoryIndex != 0) {
                            printList.add(currentCategory.getCategoryName());
                        } else {
                            printList.add(activity.getString(R.string.widget_title));
                        }

                        List<PreviewItem> pdfItems = taskAdapter.getItems();
                        for (PreviewItem i : pdfItems) {
                            if (selected.contains(i.getType())) {
                                printList.add(i);
                            }
                        }

                        String fileName = "TodoList_" + formatFileName(getSelectedCategory()) + "_" + System.currentTimeMillis() + ".pdf";
                        Printer.printQuick(activity.getAppContext(), fileName, printList);
                    }
                }).show();
    }

    private void onGuideClick(View v) {
        // Logs the guide source, then uses the same creation path as the add button.
        EventTracker.getInstance().logEvent("home_taskcreate_click_guide");
        openCreateTask();
        if (isWelcomeActive()) {
            EventTracker.getInstance().logEvent("fo_home_taskcreate_bubble_click");
        }
    }

    /**
     * Acts only when the stored sort is manual (1) now but was not at drag start. With the manual
     * sort notice turned off it shows a toast; otherwise a dialog offers continue, which saves the
     * never-show tick, or cancel (position 1), which restores the earlier sort type and rebuilds.
     */
    public final void showManualSortDialog(Activity act) {
        if (sortMode == 1 || PreferenceStore.getSortType() != 1) {
            return;
        }

        if (PreferenceStore.isDialogShow("manual_sort")) {
            ToastUtils.show(act, R.string.manual_sort_desc1, Toast.LENGTH_LONG);
        } else {
            DialogHelper.createBaseDialogBuilder(act).setLayoutRes(R.layout.dialog_general_manual)
                    .setMessage(getString(R.string.manual_sort_desc1) + "\n" + getString(R.string.manual_sort_desc2))
                    .setConfirmTextRes(R.string.general_continue).setCancelTextRes(R.string.general_cancel).setCancelable(false)
                    .setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int pos) {
                            boolean never = holder.isCheckedById(R.id.manual_dialog_never);
                            if (1 == pos) {
                                if (never) {
                                    EventTracker.getInstance().logEvent("sort_dialog_cancel_tick");
                                } else {
                                    EventTracker.getInstance().logEvent("sort_dialog_cancel_notick");
                                }

                                PreferenceStore.setSortType(sortMode);
                                HomeTaskFragment.this.refreshAll();
                            } else {
                                PreferenceStore.setDialogShow("manual_sort", never);
                                if (never) {
                                    EventTracker.getInstance().logEvent("sort_dialog_continue_tick");
                                } else {
                                    EventTracker.getInstance().logEvent("sort_dialog_continue_notick");
                                }
                            }
                        }
                    }).show();

            EventTracker.getInstance().logEvent("sort_dialog_show");
        }
    }

    /**
     * Lists the six sort ids in display order and ticks the stored one; ticking changes only
     * sortOption, and confirming with a different id saves it, logs the matching event, rebuilds
     * the manual chain when the id is 1, and refreshes.
     */
    public void showSortDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        List<DialogItem> items = new ArrayList<>();
        items.add(new DialogItem().setId(0).setTitleRes(R.string.task_sort_date_time));
        items.add(new DialogItem().setId(5).setTitle(getString(R.string.task_sort_create_time) + "(" + getString(R.string.latest_bottom) + ")"));
        items.add(new DialogItem().setId(2).setTitle(getString(R.string.task_sort_create_time) + "(" + getString(R.string.latest_top) + ")"));
        items.add(new DialogItem().setId(3).setTitleRes(R.string.task_sort_a_z));
        items.add(new DialogItem().setId(4).setTitleRes(R.string.task_sort_z_a));
        items.add(new DialogItem().setId(1).setTitleRes(R.string.task_sort_manual));

        int sortIndex = PreferenceStore.getSortType();
        sortOption = sortIndex;
        for (int i = 0; i < items.size(); i++) {
            if (sortIndex == items.get(i).getId()) {
                items.get(i).setChecked(true);
            }
        }

        DialogHelper.createSingleChoiceDialogBuilder(activity).setTitleRes(R.string.task_sort_by).setConfirmTextRes(R.string.general_select)
                .setCheckboxRes(R.id.dialog_item_check).setItems(items)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onItemCheckChanged(AlertDialog dialog, DialogItem item, boolean checked) {
                        super.onItemCheckChanged(dialog, item, checked);
                        if (checked) {
                            sortOption = item.getId();
                        }
                    }

                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int pos) {
                        if (pos == 0) {
                            int sort = sortOption;
                            if (sort != PreferenceStore.getSortType()) {
                                PreferenceStore.setSortType(sort);
                                EventTracker.getInstance().logEvent("tasksort_click");
                                if (sort == 0) {
                                    EventTracker.getInstance().logEvent("tasksort_click_time");
                                } else if (sort == 2) {
                                    EventTracker.getInstance().logEvent("tasksort_click_create");
                                } else if (sort == 3) {
                                    EventTracker.getInstance().logEvent("tasksort_click_az");
                                } else if (sort == 4) {
                                    EventTracker.getInstance().logEvent("tasksort_click_za");
                                } else if (sort == 5) {
                                    EventTracker.getInstance().logEvent("tasksort_click_create_bottom");
                                } else if (sort == 1) {
                                    EventTracker.getInstance().logEvent("tasksort_click_manual");
                                }

                                if (sort == 1) {
                                    TaskManager.getInstance().rebuildTaskChain();
                                }

                                HomeTaskFragment.this.refreshAll();
                            }
                        } else {
                            EventTracker.getInstance().logEvent("tasksort_click_cancel");
                        }
                    }
                }).show();
    }

    /**
     * Opens the category management screen; the strip is reloaded elsewhere through
     * refreshCategories.
     */
    public final void openCategoryManager() {
        BaseActivity.startActivityOf(getContext(), CategoryMagActivity.class);
    }

    /**
     * Cancels the timer first and clears without committing, so the pending task is not deleted,
     * then rebuilds so its row reappears.
     */
    public final void cancelDeleteUndo() {
        handler.removeCallbacks(deleteUndoRunnable);
        clearDeleteUndo(false);
        refreshList();
    }

    /**
     * Deletes the pending task only when committing while the undo bar is still shown, then always
     * stops the timer, drops the pending row and hides the bar.
     */
    public final void clearDeleteUndo(boolean commit) {
        if (rootHolder.isShownById(R.id.delete_task_layout) && commit) {
            commitPendingDelete();
        }
        handler.removeCallbacks(deleteUndoRunnable);
        pendingDeleteItem = null;
        rootHolder.setVisibleById(R.id.delete_task_layout, false);
    }

    /**
     * Deletes the pending row's task and rebuilds; failures are only printed.
     */
    public final void commitPendingDelete() {
        try {
            if (pendingDeleteItem != null) {
                TaskManager.getInstance().deleteTask(pendingDeleteItem.getTask());
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted so the layout has run; starting at the first visible position, it passes the first
     * row whose view is a SlideLinearLayout to showGuide.
     */
    public void showGuideAfterLayout() {
        if (null == taskRecycler) {
            return;
        }
        taskRecycler.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager lm = taskRecycler.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) lm;

                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos < 0 || pos >= layoutManager.getItemCount()) {
                    return;
                }

                for (; pos < layoutManager.getItemCount(); pos++) {
                    ViewGroup vg = (ViewGroup) layoutManager.findViewByPosition(pos);
                    if (vg instanceof SlideLinearLayout) {
                        showGuide((SlideLinearLayout) vg);
                        break;
                    }
                }
            }
        });
    }

    /**
     * When the guide was already seen or the list is empty, it only slides the given row open for
     * 3000 if a guide popup is still showing; otherwise it marks the guide seen and shows the
     * full-screen guide once the row's size is known.
     */
    public final void showGuide(SlideLinearLayout slT) {
        boolean shouldShow = !PreferenceStore.isTaskGuideShow() && taskAdapter != null && taskAdapter.getItemCount() > 0;
        if (!shouldShow || rootHolder == null || slT == null) {
            if (guideHelper.isShowing() && slT != null) {
                slT.openSlide(3000);
            }
            return;
        }

        // The row's window y position is read now and reused for placing the highlight bands and
        // the bubbles.
        slT.getLocationInWindow(guideLocation);
        int yTemp = guideLocation[1];

        ViewUtils.waitForViewSize(slT, new ViewUtils.SizeCallback() {
            @Override
            public void onSizeChanged(int w, int h) {
                // Marked as shown before the popup opens, so the guide is not offered again even
                // if it is closed early.
                PreferenceStore.setTaskGuideShow(true);
                final FragmentActivity activity = getActivity();
                guideHelper.inflate(activity, R.layout.task_guide_layout)
                        .anchorTo(rootHolder.itemView)
                        .setGravity(Gravity.TOP)
                        .setXOffset(0)
                        .setYOffset(0)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setOutsideTouchable(false)
                        .setOnViewCreated(view -> showGuideBubbles(yTemp, h, activity, slT, view))
                        .show();
            }

            // Step 1 is activated, and each of the three highlight bands starts 4 dp below the row
            // top with a height 4 dp shorter than the row; bubbles sit 10 dp below the row bottom.
            // For a row at y 300 with height 120 and 3 pixels per dp, the bands start at 312 with
            // height 108 and the bubbles at 450.
            private void showGuideBubbles(int yCoord, int h, final FragmentActivity activity, final SlideLinearLayout slT, View view) {
                if (view != null) {
                    EventTracker.getInstance().logEvent("home_task_guide_dragleft_show");
                    if (isWelcomeActive()) {
                        if (PreferenceStore.getUnsetValue() == 1) {
                            EventTracker.getInstance().logEvent("home_task_guide_dragleft_show_weltheme");
                        } else {
                            EventTracker.getInstance().logEvent("home_task_guide_dragleft_show_welcome");
                        }
                    }

                    guideHolder = new ItemHolder(view);
                    guideHolder.setActivatedById(R.id.guide_layout1, true);
                    guideHolder.setActivatedById(R.id.guide_layout2, false);
                    guideHolder.setActivatedById(R.id.guide_layout3, false);

                    GuideBgView guideBgView1 = view.findViewById(R.id.guideBgView1);
                    guideBgView1.setHighlightTop(yCoord + ScreenUtils.dpToPxRounded(4));
                    guideBgView1.setHighlightHeight(h - ScreenUtils.dpToPxRounded(4));
                    guideBgView1.postInvalidate();
                    GuideBgView guideBgView2 = view.findViewById(R.id.guideBgView2);
                    guideBgView2.setHighlightTop(yCoord + ScreenUtils.dpToPxRounded(4));
                    guideBgView2.setHighlightHeight(h - ScreenUtils.dpToPxRounded(4));
                    guideBgView2.postInvalidate();
                    GuideBgView guideBgView3 = view.findViewById(R.id.guideBgView3);
                    guideBgView3.setHighlightTop(yCoord + ScreenUtils.dpToPxRounded(4));
                    guideBgView3.setHighlightHeight(h - ScreenUtils.dpToPxRounded(4));
                    guideBgView3.postInvalidate();

                    int imageTopMargin = yCoord + h + ScreenUtils.dpToPxRounded(10);

                    ShaderCardView guideBubbleView1 = (ShaderCardView) guideHolder.findView(R.id.guideBubbleView1);
                    ShaderCardView guideBubbleView2 = (ShaderCardView) guideHolder.findView(R.id.guideBubbleView2);
                    ShaderCardView guideBubbleView3 = (ShaderCardView) guideHolder.findView(R.id.guideBubbleView3);

                    // All three bubbles use the skin's primary color.
                    Integer curPowerColor = SkinUtils.getPrimaryColorOf(activity);

                    guideBubbleView1.setBubbleBg(curPowerColor);
                    guideBubbleView2.setBubbleBg(curPowerColor);
                    guideBubbleView3.setBubbleBg(curPowerColor);

                    guideHolder.setLayerById(R.id.guideBubbleView1, imageTopMargin);
                    guideHolder.setLayerById(R.id.guideBubbleView2, imageTopMargin);
                    guideHolder.setLayerById(R.id.guideBubbleView3, imageTopMargin);
                    guideHolder.setLayerById(R.id.guideBubbleView1, imageTopMargin);
                    guideHolder.setLayerById(R.id.guideBubbleView2, imageTopMargin);
                    guideHolder.setLayerById(R.id.guideBubbleView3, imageTopMargin);

                    // Done in step 1 moves to step 2 and closes the row's slide; done in step 2
                    // moves to step 3; done in step 3 dismisses the guide and, for users from the
                    // welcome flow, shows the permission dialogs once.
                    guideHolder.setOnClickListenerForIds(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.guide_done1) {
                                guideHolder.setActivatedById(R.id.guide_layout1, false);
                                guideHolder.setActivatedById(R.id.guide_layout2, true);
                                guideHolder.setActivatedById(R.id.guide_layout3, false);

                                EventTracker.getInstance().logEvent("home_task_guide_dragright_show");

                                if (null != slT) {
                                    slT.closeSlide();
                                }
                            } else if (v.getId() == R.id.guide_done2) {
                                guideHolder.setActivatedById(R.id.guide_layout1, false);
                                guideHolder.setActivatedById(R.id.guide_layout2, false);
                                guideHolder.setActivatedById(R.id.guide_layout3, true);
                                EventTracker.getInstance().logEvent("home_task_guide_longpress_show");
                            } else if (v.getId() == R.id.guide_done3) {
                                guideHelper.dismiss();

                                if (fromWelcome) {
                                    fromWelcome = false;
                                    HomePromptManager.showPermissionDialogsOnly((MainActivity) activity, true);
                                }
                            }
                        }
                    }, R.id.guide_done1, R.id.guide_done2, R.id.guide_done3);

                    // While step 1 is shown, the highlighted row is slid open to demonstrate the
                    // swipe.
                    if (guideHolder.isShownById(R.id.guide_layout1) && null != slT) {
                        slT.openSlide(3000);
                    }

                    // After one second the step 1 bubble, image and done button are activated.
                    guideHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideHolder.setActivatedById(R.id.guideBubbleView1, true);
                            guideHolder.setActivatedById(R.id.guide_layout1_img, true);
                            guideHolder.setActivatedById(R.id.guide_done1, true);
                        }
                    }, 1000);
                }
                // The guide view takes focus while the popup itself stays unfocusable and ignores
                // outside touches.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                guideHelper.setFocusable(false);
                guideHelper.setOutsideTouchable(false);

            }
        });
    }

    /**
     * Back advances the guide one step by clicking the current step's done button and reports the
     * press as handled; it returns false when no guide is showing.
     */
    public boolean handleGuideBack() {
        if (guideHelper.isShowing() && guideHolder != null) {
            if (guideHolder.isShownById(R.id.guide_layout1)) {
                guideHolder.clickById(R.id.guide_done1);
                return true;
            } else if (guideHolder.isShownById(R.id.guide_layout2)) {
                guideHolder.clickById(R.id.guide_done2);
                return true;
            } else if (guideHolder.isShownById(R.id.guide_layout3)) {
                guideHolder.clickById(R.id.guide_done3);
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the date stamp alone for a null category, otherwise the category name, an underscore
     * and the date stamp.
     */
    public final String formatFileName(TaskCategory category) {
        if (category == null) {
            return dateFormat.format(new Date(System.currentTimeMillis()));
        } else {
            return category.getCategoryName() + "_" + dateFormat.format(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * The focus bar's visibility follows whether focus is running, and its text is updated only
     * while running with non-negative times.
     */
    public void updateFocusText(long focusTime, long totalTime) {
        if (rootHolder != null) {
            boolean visible = FocusManager.getInstance().isRunning();
            rootHolder.setVisibleById(R.id.focus_main_top, visible);
            if (visible && focusTime >= 0 && totalTime >= 0) {
                rootHolder.bindTextById(R.id.focus_home_text, FocusManager.formatTimeSpaced(focusTime, totalTime, false));
            }
        }
    }
}
