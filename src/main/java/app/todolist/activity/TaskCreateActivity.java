/*
 * Provides an input sheet for typing a task title and optionally choosing a category, due date and
 * subtasks, then stores it as a new TaskBean through TaskManager. Date, reminder and repeat
 * choices made in DueDateDialog go into draftTask; saveTask copies them into a fresh bean and then
 * clears the form so another task can be entered. The category comes from a lazily built popup
 * whose options are reloaded each time it is shown. When the screen is opened from the task
 * fragment, keyboard height plus sheet height is pushed to the ProgressNotifier listener.
 * Analytics events are logged along the way, some of them only for the first creation coming from
 * the welcome page.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.bean.RepeatCondition;
import app.todolist.bean.SubTask;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.view.EditDragSortLayout;

import app.notify.DueDateDialog;

import reminder.ReminderScheduler;

import callback.CategoryPickListener;
import listener.KeyboardHelper;

import com.gyf.immersionbar.ImmersionBar;

import app.todolist.util.PreferenceStore;
import app.todolist.util.ViewUtils;

import app.todolist.util.DateUtils;

import listener.ItemClickListener;

import app.todolist.crop.ProgressNotifier;

import app.util.ScreenUtils;
import app.util.StringUtils;

import org.litepal.LitePal;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import app.todolist.adapter2.TaskCategoryAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskCreateActivity extends BaseActivity implements KeyboardHelper.KeyboardListener, EditDragSortLayout.SubTaskListener {
    /**
     * Static, so it is shared by every instance in the process; onDoneClick sets it to false,
     * which limits the welcome-only events to the first done click.
     */
    public static boolean isWelcomeFirstCreate = true;
    /**
     * The three EXTRA_ keys are read from the launch intent in onCreate.
     */
    public static String EXTRA_HOME_SELECT_CATEGORY = "home_select_category";
    public static String EXTRA_CREATE_FROM_TASK_FRAGMENT = "create_from_taskfragment";
    public static String EXTRA_CALENDAR_SELECT_DAY = "calendar_select_day";

    public EditText inputEditText;
    public View categoryLayout;
    public RelativeLayout createLayout;
    public EditDragSortLayout subTaskLayout;
    /**
     * Holds the pending date, reminder and repeat settings; DueDateDialog edits it, and saveTask
     * copies its values into a new bean and then calls clearSet.
     */
    public final TaskBean draftTask = new TaskBean();
    /**
     * Makes the input analytics fire only on the first text change of this activity instance.
     */
    public boolean firstTextChange = true;
    /**
     * A null value is displayed as "none", as is a category with index 1.
     */
    public TaskCategory selectedCategory;
    /**
     * Restored into selectedCategory after every save, so the category the screen opened with
     * carries over to the next task.
     */
    public TaskCategory defaultCategory;
    public PopupWindow categoryPopup;
    public boolean createFromTaskFragment;
    public int keyboardHeight;
    /**
     * Zero means no preset day; any other value is reapplied to draftTask as a day-only trigger
     * after every save.
     */
    public long selectedDayTime;
    public List<TaskCategory> categoryList;
    public TaskCategoryAdapter categoryAdapter;
    /**
     * Last measured height of createLayout, added to the keyboard height in the keyboard
     * callbacks.
     */
    public int lastLayoutHeight = 0;

    /**
     * Registered only when opened from the task fragment. It reports only when the sheet height
     * changes; for example, keyboard 800 and sheet 150 are reported as 950.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (createLayout != null) {
                int height = createLayout.getHeight();
                if (lastLayoutHeight != height) {
                    if (ProgressNotifier.getInstance().listener != null) {
                        ProgressNotifier.getInstance().listener.onKeyboardHeight(keyboardHeight + height);
                    }
                }
                lastLayoutHeight = height;
            }
        }
    };

    /**
     * If the skin is light, the no-action-bar theme is set first; TaskCreateTheme is then always
     * applied on top with force enabled.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (isLightSkin()) {
            setTheme(R.style.NoActionBar_ThemeDefault);
        }
        getTheme().applyStyle(R.style.TaskCreateTheme, true);
    }

    /**
     * Gives createLayout a click listener so taps inside the sheet are consumed there and do not
     * reach the root, which would close the page.
     */
    public static void ignoreClick(View v) {
        // ignore the click event
    }

    /**
     * Tapping the dimmed area outside the sheet behaves like back, so it first closes an open
     * category popup.
     */
    private void onRootClick(View v) {
        onBackPressed();
    }

    private void onInputClick(View v) {
        inputEditText.requestFocus();
    }

    private void onSubTaskClick(View v) {
        if (subTaskLayout != null) {
            subTaskLayout.addSubTask();
            EventTracker.getInstance().logEvent("taskcreate_subtask_click");
        }
    }

    /**
     * Always calls saveTask, which shows a toast and stores nothing when the title is blank. Only
     * the welcome and home-guide entry points finish afterwards; other callers stay open for
     * another entry.
     */
    private void onDoneClick(View v) {
        // save task to db
        saveTask();
        EventTracker.getInstance().logEvent("taskcreate_done_total_doneicon");
        // True only on the first done click in the process, and only when the page was opened from
        // the welcome page.
        boolean fromWelcome = isWelcomeFirstCreate && "page_welcome".equals(fromPage);
        boolean fromHomeGuide = "page_home_guide".equals(fromPage);
        if (fromWelcome) {
            EventTracker.getInstance().logEvent("fo_home_create_save");
            EventTracker.getInstance().logEvent("fo_home_create_save_total");
        }
        if (fromWelcome || fromHomeGuide) {
            finish();
        }
        EventTracker.getInstance().logFirstTaskCreate(fromWelcome);
        isWelcomeFirstCreate = false;
    }

    private void onCategoryClick(View v) {
        EventTracker.getInstance().logEvent("taskcreate_category_click");

        showCategoryPopup();
    }

    /**
     * Hides the keyboard before showing the dialog, and passes draftTask so the dialog's choices
     * land in the draft.
     */
    private void onDueDateClick(View v) {
        hideSoftInput(pageLayer.itemView);

        EventTracker.getInstance().logEvent("taskcreate_duedate_click");
        DueDateDialog.newInstance(draftTask, 1)
                .show(getSupportFragmentManager(), DueDateDialog.TAG);
    }

    private void onTemplateClick(View v) {
        hideSoftInput(null);

        EventTracker.getInstance().logEvent("taskcreate_template_click");
        Intent intent = new Intent(this, TaskTplListActivity.class);
        boolean fromWelcome = isWelcomeFirstCreate && "page_welcome".equals(fromPage);
        if (fromWelcome) {
            EventTracker.getInstance().logEvent("fo_home_taskcreate_tpllist_click");
            EventTracker.getInstance().logEvent("fo_home_taskcreate_click_total");
            if (PreferenceStore.getUnsetValue() == 1) {
                EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcometheme");
            } else {
                EventTracker.getInstance().logEvent("fo_home_taskcreate_click_welcome");
            }
            intent.putExtra("fromPage", "page_welcome");
        }
        // Index 1 is the "none" category, as in refreshCategoryView, so it is not passed to the
        // template list.
        if (selectedCategory != null && selectedCategory.getIndex() != 1) {
            intent.putExtra("category_name", selectedCategory.getCategoryName());
        }
        // The result is handled in onActivityResult: RESULT_OK for this request code also closes
        // this screen.
        startActivityForResult(intent, 1102);
    }

    /**
     * Returns true when it actually dismissed the popup; onBackPressed uses that to consume the
     * back press.
     */
    public boolean closeCategoryPopupIfShowing() {
        return ViewUtils.dismissPopup(this, categoryPopup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1102 == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    public final void initViews2() {
        inputEditText = findViewById(R.id.task_create_input);
        categoryLayout = findViewById(R.id.task_create_category_layout);
        subTaskLayout = findViewById(R.id.task_subTask_layout);
        createLayout = findViewById(R.id.task_create_layout);

        createLayout.setOnClickListener(v -> ignoreClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_root, v -> onRootClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_input, v -> onInputClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_items, v -> onSubTaskClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_btn, v -> onDoneClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_category_layout, v -> onCategoryClick(v));
        pageLayer.setOnClickListenerById(R.id.task_create_calendar, v -> onDueDateClick(v));
        pageLayer.setOnClickListenerById(R.id.task_tpl, v -> onTemplateClick(v));
    }

    @Override
    public void onEventSave() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Reloads the options only while the popup is visible; otherwise updateCategoryPopup
        // reloads them the next time it is shown.
        if (categoryPopup != null && categoryPopup.isShowing() && categoryAdapter != null) {
            categoryAdapter.setItems(TaskManager.getInstance().getCategoryOptions());
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public final void setSelectedCategory(TaskCategory category) {
        selectedCategory = category;
        refreshCategoryView();
    }

    /**
     * Drops subtasks with empty text and renumbers the rest contiguously. For example, ["a", "",
     * "b"] becomes a at index 0 and b at index 1. If the layout returns null, the bean's subtask
     * list is left untouched.
     */
    public void saveSubTasks(TaskBean taskBean) {
        List<SubTask> subTasks = subTaskLayout.getSubTaskList();
        if (subTasks == null) {
            return;
        }
        // The sub-table needs to delete the item with empty content
        List<SubTask> newSubTasks = new ArrayList<>();
        for (int i = 0; i < subTasks.size(); i++) {
            SubTask item = subTasks.get(i);
            if (!StringUtils.isEmpty(item.getSubTaskText())) {
                newSubTasks.add(item);
            }
        }
        for (int i = 0; i < newSubTasks.size(); i++) {
            newSubTasks.get(i).setIndex(i);
        }
        // If the first batch save returns false, it tries once more and logs a failure event
        // whatever the outcome of the second attempt.
        if (!LitePal.saveAll(newSubTasks)) {
            LitePal.saveAll(newSubTasks);
            EventTracker.getInstance().logEvent("create_subtask_save_fail");
        }
        taskBean.setSubTaskList(newSubTasks);
    }

    /**
     * Refresh the calendar icon status
     */
    public final void refreshCalendarIcon() {
        // Trigger time -1 means no date. Otherwise the icon is selected and the label shows the
        // day of the month, so a date on the 15th shows "15".
        if (pageLayer == null) {
            return;
        }
        pageLayer.setImageResById(R.id.task_create_calendar, draftTask.getTriggerTime() != -1 ? R.drawable.ic_date_light : R.drawable.ic_task_create_icon_calendar);
        pageLayer.setSelectedById(R.id.task_create_calendar, draftTask.getTriggerTime() != -1);
        pageLayer.setVisibleById(R.id.task_create_calendar_text, draftTask.getTriggerTime() != -1);
        if (draftTask.getTriggerTime() != -1) {
            String date = String.valueOf(new Date(draftTask.getTriggerTime()).getDate());
            pageLayer.bindTextById(R.id.task_create_calendar_text, date);
        }
    }

    /**
     * Refresh the status of the task classification selection
     */
    public final void refreshCategoryView() {
        if (pageLayer == null) {
            return;
        }
        if (selectedCategory != null) {
            // A category with index 1 is shown as the localized "none" label and left unselected;
            // a real category shows its own name.
            String showCategoryName = selectedCategory.getIndex() == 1 ? getResources().getString(R.string.task_category_none) : selectedCategory.getCategoryName();
            pageLayer.bindTextById(R.id.task_create_category, showCategoryName);
            pageLayer.setSelectedById(R.id.task_create_category, selectedCategory.getIndex() != 1);
        } else {
            pageLayer.bindTextById(R.id.task_create_category, getResources().getString(R.string.task_category_none));
            pageLayer.setSelectedById(R.id.task_create_category, true);
        }
    }

    /**
     * Bring up the classification popup
     */
    public void showCategoryPopup() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The popup and its adapter are built only once and then reused; only the item list is
        // refreshed on each show.
        if (categoryPopup == null) {
            categoryPopup = new PopupWindow();
            categoryPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            categoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            categoryPopup.setOutsideTouchable(true);
            categoryPopup.setElevation(ScreenUtils.dpToPxRounded(8));
            View contentView = LayoutInflater.from(this).inflate(R.layout.task_category_popup_layout, null);
            RecyclerView recyclerView = contentView.findViewById(R.id.categoryListRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            categoryAdapter = new TaskCategoryAdapter();
            recyclerView.setAdapter(categoryAdapter);
            categoryAdapter.setItemClickListener(new ItemClickListener<TaskCategory>() {
                @Override
                public void onItemClick(TaskCategory category, int position) {
                    // A non-null category selects it. A null item at position 0 clears the
                    // selection. Any other null item opens category creation, whose callback sets
                    // the new category and redraws the label.
                    closeCategoryPopupIfShowing();
                    if (category != null) {
                        onCategoryPicked(TaskCreateActivity.this, category);
                        return;
                    }
                    if (position == 0) {
                        onCategoryPicked(TaskCreateActivity.this, null);
                    } else {
                        showCreateCategory(TaskCreateActivity.this, null, new CategoryPickListener() {
                            @Override
                            public void onCategoryPicked(TaskCategory category) {
                                selectedCategory = category;
                                TaskCreateActivity.onCategoryCreated(TaskCreateActivity.this);
                            }
                        });
                        EventTracker.getInstance().logEvent("categorycreate_page_show_taskcreate");
                    }
                }
            });
            categoryPopup.setContentView(contentView);
        }

        ViewUtils.showPopupWindow(this, categoryLayout, categoryPopup, false);
        updateCategoryPopup();
    }

    /**
     * Static bridges used from the anonymous listeners to reach the activity's instance methods.
     */
    public static void onCategoryPicked(TaskCreateActivity activity, TaskCategory category) {
        activity.setSelectedCategory(category);
    }

    public static void onCategoryCreated(TaskCreateActivity activity) {
        activity.refreshCategoryView();
    }

    /**
     * Focus the input field
     */
    public void focusInput() {
        if (inputEditText != null) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            refreshCalendarIcon();
        }
    }

    /**
     * Does nothing when the input view is missing, and only toasts when the title is blank after
     * trimming; the stored title itself is not trimmed.
     */
    public final void saveTask() {
        if (inputEditText != null) {
            Editable text = inputEditText.getText();
            if (text != null && text.toString().trim().length() > 0) {
                final TaskBean taskBean = new TaskBean();
                taskBean.setCreateTime(System.currentTimeMillis());
                taskBean.setTriggerTime(draftTask.getTriggerTime());
                taskBean.setReminderTypeList(draftTask.getReminderTypeList());
                taskBean.setReminderCustomTime(draftTask.getReminderCustomTime());
                taskBean.setTaskRingtoneType(draftTask.getTaskRingtoneType());
                taskBean.setTaskScreenLockStatus(draftTask.getTaskScreenLockStatus());
                taskBean.setOnlyDay(draftTask.isOnlyDay());
                // The repeat condition is saved before being attached and is then detached from
                // the draft, so the next task does not reuse the same condition object.
                RepeatCondition condition = draftTask.getRepeatCondition();
                if (condition != null) {
                    taskBean.setRepeatCondition(condition);
                    condition.save();
                }
                draftTask.setRepeatCondition(null);
                taskBean.setTitle(text.toString());
                taskBean.checkTitleForSort();
                taskBean.setCategory(selectedCategory);
                saveSubTasks(taskBean);
                TaskManager.getInstance().addTask(taskBean, true);
                // Resets the form for another entry: the text is cleared, the draft is emptied,
                // the subtask layout gets a fresh bean, and the default category and preset day
                // are restored.
                inputEditText.setText("");
                draftTask.clearSet();
                subTaskLayout.setTaskBean(new TaskBean());
                selectedCategory = defaultCategory;
                refreshCategoryView();
                if (selectedDayTime != 0) {
                    draftTask.setTriggerTime(selectedDayTime);
                    draftTask.setOnlyDay(true);
                }
                refreshCalendarIcon();
                EventTracker.getInstance().logEvent("taskcreate_done_total");
                // Reminder tasks start the reminder scheduler and set the result code -100 for the
                // caller.
                if (taskBean.isReminderTask()) {
                    ReminderScheduler.getInstance().start(this);
                    setResult(-100);
                }
            } else {
                ViewUtils.showToast(this, R.string.task_input_none);
            }
        }

    }

    /**
     * Saves only for IME_NULL with a key-down event, such as an Enter key press; any other editor
     * action returns false and keeps the default handling.
     */
    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if ((actionId == EditorInfo.IME_NULL) && (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                onEditorDone(TaskCreateActivity.this);
                EventTracker.getInstance().logEvent("taskcreate_done_total_enter");
                return true;
            }

            return false;
        }
    };

    public static void onEditorDone(TaskCreateActivity activity) {
        activity.saveTask();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * The shown height is reported together with the sheet height, while the hidden callback
     * reports the sheet height alone.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        if (ProgressNotifier.getInstance().listener != null) {
            ProgressNotifier.getInstance().listener.onKeyboardHeight(this.keyboardHeight + lastLayoutHeight);
        }
    }

    @Override
    public void onKeyboardHidden(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        if (ProgressNotifier.getInstance().listener != null) {
            ProgressNotifier.getInstance().listener.onKeyboardHeight(lastLayoutHeight);
        }
    }

    @Override
    public void onNoItemToFocus() {
        // Returns focus to the title input when the subtask list no longer has an item to focus.
        if (inputEditText != null) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
        }
    }

    @Override
    public void onItemStateChanged() {

    }

    public void updateCategoryPopup() {
        if (categoryAdapter != null) {
            // Options are reloaded each time, so a category created from the popup shows up.
            categoryList = TaskManager.getInstance().getCategoryOptions();
            categoryAdapter.setItems(categoryList);
            categoryAdapter.setSelectedCategory(selectedCategory);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(isLightSkin())
                .init();
        // Portrait is locked on every SDK level except Android 8.0 and 8.1 (O and O_MR1).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews2();
        // The default reminder type from preferences is stored on the draft in string form.
        draftTask.setReminderTypeList(PreferenceStore.getTaskReminderDefType() + "");
        categoryList = TaskManager.getInstance().getCategoryOptions();
        Intent intent = getIntent();
        // Defaults to option 0, and an index outside the option list is ignored. With 5 options,
        // index 2 becomes both the selected and the default category; the label is redrawn only
        // for a non-zero index.
        int selectCategoryIdx = 0;
        if (intent != null) {
            selectCategoryIdx = intent.getIntExtra(EXTRA_HOME_SELECT_CATEGORY, 0);
            createFromTaskFragment = intent.getBooleanExtra(EXTRA_CREATE_FROM_TASK_FRAGMENT, false);
            if (createFromTaskFragment) {
                createLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                KeyboardHelper.attachKeyboardListener(this, this);
            }
            selectedDayTime = intent.getLongExtra(EXTRA_CALENDAR_SELECT_DAY, 0);
            // Without an explicit day from the intent, the end of today is preset only when the
            // due-date preference index is 0; otherwise there is no preset date.
            if (selectedDayTime == 0) {
                selectedDayTime =  (PreferenceStore.getDueDateIndex() == 0 ? DateUtils.getEndOfToday() : 0);
            }
            if (selectedDayTime != 0) {
                draftTask.setTriggerTime(selectedDayTime);
                draftTask.setOnlyDay(true);
            }
            if (0 <= selectCategoryIdx && selectCategoryIdx < categoryList.size()) {
                selectedCategory = categoryList.get(selectCategoryIdx);
                defaultCategory = categoryList.get(selectCategoryIdx);
                if (selectCategoryIdx != 0)
                    refreshCategoryView();
            }
        }
        inputEditText.setOnEditorActionListener(editorActionListener);
        inputEditText.requestFocus();
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (firstTextChange) {
                    firstTextChange = false;
                    EventTracker.getInstance().logEvent("taskcreate_input_total");
                    boolean fromWelcome = "page_welcome".equals(fromPage);
                    if (fromWelcome) {
                        EventTracker.getInstance().logEvent("fo_home_create_input");
                    }
                }

                String text = inputEditText.getText().toString();
                boolean canCreate = !TextUtils.isEmpty(text.trim());
                // Keeps the done button's selected state in step with whether the title contains
                // any non-blank text.
                pageLayer.setSelectedById(R.id.task_create_btn,  canCreate);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        refreshCalendarIcon();
        EventTracker.getInstance().logEvent("taskcreate_show_total");
        subTaskLayout.setTaskBean(new TaskBean());
        subTaskLayout.setSubTaskListener(this);
    }

    @Override
    public void onSubTaskAdded() {

    }

    @Override
    public void onDragFinished() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageLayer != null) {
            // The root is dimmed here, and back and finish reset it to transparent before the
            // screen closes.
            pageLayer.setBackgroundColorById(R.id.task_create_root, Color.parseColor("#B3000000"));
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open category popup. Otherwise the reported keyboard
        // height is reset to 0 before leaving.
        if (closeCategoryPopupIfShowing()) {
            return;
        }
        if (ProgressNotifier.getInstance().listener != null) {
            ProgressNotifier.getInstance().listener.onKeyboardHeight(0);
        }
        if (pageLayer != null) {
            pageLayer.setBackgroundColorById(R.id.task_create_root, Color.TRANSPARENT);
        }
        hideSoftInput(null);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (pageLayer != null) {
            pageLayer.setBackgroundColorById(R.id.task_create_root, Color.TRANSPARENT);
        }
        hideSoftInput(null);
        super.finish();
        // No transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the layout listener that onCreate adds only when the screen was opened from the
        // task fragment.
        createLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }
}
