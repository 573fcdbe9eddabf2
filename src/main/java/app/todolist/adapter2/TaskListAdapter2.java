/*
 * Binds a mixed list of PreviewItem rows (section labels, completed-footer rows and task rows)
 * into a RecyclerView, and wires each row's clicks, slide buttons and checkbox to a
 * TaskActionListener. getItemViewType maps any row holding a task to 101 or 102 and every other
 * row to its own type, getLayoutId turns that type into a layout, and bindItem fills the row and
 * installs handlers that forward to the private on* methods. Section expand state is read from
 * PreferenceStore when labels are bound, but onItemMove instead uses four boolean fields set by
 * callers to decide which sections take part in drag reordering. One lastClickTime shared by all
 * rows throttles check toggles from both the checkbox and the slide-to-finish gesture.
 */
package app.todolist.adapter2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.EventTracker;
import app.todolist.baselib.view.RoundCheckBox;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import app.todolist.view.SlideLinearLayout;
import app.todolist.view.SlideView;
import app.todolist.view.SlideWrapperRecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.todolist.util.DateUtils;

import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.TaskActionListener;

import model.PreviewItem;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import span.CalendarIndicatorSpan;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import app.todolist.util.AdRemoteConfig;
import app.todolist.util.PreferenceStore;
import app.todolist.util.ViewUtils;

public class TaskListAdapter2 extends BaseListAdapter<PreviewItem> {

    /**
     * Minimum gap between two accepted check toggles, compared against lastClickTime; a second tap
     * 200 ms after an accepted one is dropped, one at 300 ms passes.
     */
    public final int clickIntervalMs = 300;
    /**
     * Written only by the setters at the end and read only by onItemMove to build its list of
     * available sections; bindItem reads PreferenceStore instead, so callers must keep these in
     * step after a toggle.
     */
    public boolean sectionTwoExpanded;
    public boolean sectionThreeExpanded;
    public boolean sectionOneExpanded;
    public boolean sectionFourExpanded;
    /**
     * Nearly every handler checks this for null, so with no listener set those clicks do nothing.
     */
    public TaskActionListener actionListener;
    /**
     * Shared by all rows, so a toggle on one task also blocks a toggle on another task within
     * clickIntervalMs.
     */
    public long lastClickTime = 0;
    /**
     * Handed to each task row's SlideLinearLayout in bindItem.
     */
    public final SlideWrapperRecyclerView slideRecyclerView;
    /**
     * Only affects the layout chosen for full task rows; labels, footers and type 101 ignore it.
     */
    public boolean useHomeLayout = false;

    /**
     * Uses the standard full task layout.
     */
    public TaskListAdapter2(SlideWrapperRecyclerView slideRecyclerView) {
        this(slideRecyclerView, false);
    }
    public TaskListAdapter2(SlideWrapperRecyclerView slideRecyclerView, boolean useHomeLayout) {
        this.slideRecyclerView = slideRecyclerView;
        this.useHomeLayout = useHomeLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // A row holding a task gets 101 or 102 whatever its PreviewItem type; only rows without a
        // task fall through to item.getType().
        PreviewItem item = getItem(position);
        TaskBean task = item.getTask();
        if (task != null) {
            // Plain tasks without extras use the compact title layout (101), others the full layout (102)
            if (!task.isRepeatTask() && !task.hasMedia() && (task.getDiaryEntry() == null)
                    && (task.getSubTaskList() == null || task.getSubTaskList().size() <= 0) && !task.isTemplate() && task.isNoReminder()) {
                // Even a plain task needs 102 when it has a trigger time, unless it is date-only
                // and today, the same case in which bindItem hides task_time; e.g. a plain task
                // due tomorrow gets 102, one with trigger time -1 gets 101.
                if (task.getTriggerTime() != -1){
                    if (DateUtils.isToday(task.getTriggerTime()) && task.isOnlyDay()){
                        return 101;
                    }else {
                        return 102;
                    }
                }else {
                    return 101;
                }
            }else {
                return 102;
            }
        }
        return item.getType();
    }

    @Override
    public int getLayoutId(int viewType) {
        // Types 1 to 4 are the section labels and share one layout; any type not listed here,
        // including 102, gets the full task layout.
        if (viewType == 2 || viewType == 1 || viewType == 3 || viewType == 4) {
            return R.layout.task_container_label;
        } else if (viewType == 5) {
            return R.layout.task_completed_layout;
        } else if (viewType == 6) {
            return R.layout.task_category_completed_layout;
        } else if (viewType == 101){
            return R.layout.item_tasks_title;
        } else {
            if (useHomeLayout){
                return R.layout.item_tasks_full_home;
            }else {
                return R.layout.item_tasks_full;
            }
        }
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        // Recomputes the view type through getItemViewType so the branch taken matches the layout
        // getLayoutId inflated.
        PreviewItem item = getItem(position);
        // The item keeps a reference to the holder that currently shows it.
        item.holder = holder;
        int itemViewType = getItemViewType(position);
        holder.setTag(item);
        holder.setEnabled(item.isEnabled());
        // Only label rows set a row click, so any listener left from an earlier bind of a recycled
        // holder is cleared first.
        holder.itemView.setOnClickListener(null);
        if (itemViewType == 2) {
            holder.setTextResById(R.id.label_text, item.getTitleRes());
            holder.setVisibleById(R.id.label_icon, true);
            // The state is captured at bind time and the click sends its inverse, so the label
            // must be rebound after a toggle for the next click to send the right value; the arrow
            // is at 0 degrees when expanded and 180 when collapsed.
            boolean expanded = PreferenceStore.isTodayExpand();
            holder.setRotationById(R.id.label_icon, expanded ? 0f : 180f);
            holder.itemView.setOnClickListener(v -> {
                onSectionTwoToggle(expanded, v);
            });
        } else if (itemViewType == 1) {
            holder.setTextResById(R.id.label_text, item.getTitleRes());
            holder.setVisibleById(R.id.label_icon, true);
            boolean expanded = PreferenceStore.isPreviousExpand();
            holder.setRotationById(R.id.label_icon, expanded ? 0f : 180f);
            holder.itemView.setOnClickListener(v -> {
                onSectionOneToggle(expanded, v);
            });
        } else if (itemViewType == 3) {
            holder.setTextResById(R.id.label_text, item.getTitleRes());
            holder.setVisibleById(R.id.label_icon, true);
            boolean expanded = PreferenceStore.isOtherExpand();
            holder.setRotationById(R.id.label_icon, expanded ? 0f : 180f);
            holder.itemView.setOnClickListener(v -> {
                onSectionThreeToggle(expanded, v);
            });
        } else if (itemViewType == 4) {
            holder.setTextResById(R.id.label_text, item.getTitleRes());
            holder.setVisibleById(R.id.label_icon, true);
            boolean expanded = PreferenceStore.isCompletedExpand();
            holder.setRotationById(R.id.label_icon, expanded ? 0f : 180f);
            holder.itemView.setOnClickListener(v -> {
                onSectionFourToggle(expanded,v);
            });
        } else if (itemViewType == 6) {
            holder.addPaintFlagsById(R.id.all_completed, 8);
            holder.setOnClickListenerById(R.id.all_completed, v -> {
                onAllCompletedClick(v);
            });
        } else if (itemViewType == 5) {
            holder.setOnClickListenerById(R.id.task_completed_close, v -> {
                onCompletedCloseClick(v);
            });
        } else {

            // Reached for 101 and 102, which getItemViewType returns only when the item holds a
            // task, so bean is not null there.
            Context context = holder.itemView.getContext();
            TaskBean bean = item.getTask();

            CharSequence title;
            if (bean.isEvent()){
                String titleText = bean.getTitle();
                // The trailing placeholder character is replaced by the calendar icon
                SpannableString spannableString = new SpannableString(titleText + " 1");

                CalendarIndicatorSpan span = new CalendarIndicatorSpan(holder.itemView.getContext(), R.drawable.ic_calendar_indicate, 0);
                // The span covers only the last character; for the title "Meeting" the text
                // becomes "Meeting 1" (length 9) and the span covers index 8 to 9.
                spannableString.setSpan(span, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                title = spannableString;
            }else {
                title = bean.getTitle();
            }

            // A trigger time of -1 means none, and task_time stays hidden.
            long triggerTime = bean.getTriggerTime();
            holder.bindTextById(R.id.task_text, title);
            holder.setVisibleById(R.id.task_annex, bean.hasMedia());
            holder.setVisibleById(R.id.task_clock, bean.isTemplate() || !bean.isNoReminder());
            holder.setVisibleById(R.id.task_time, triggerTime != -1);
            // Today shows the clock only, or nothing for date-only tasks; another day this year
            // shows the date, plus time unless date-only; another year shows the month pattern,
            // plus the clock unless date-only.
            if (triggerTime != -1) {
                if (DateUtils.isToday(triggerTime)) {
                    if (bean.isOnlyDay()){
                        holder.setVisibleById(R.id.task_time, false);
                    }else {
                        holder.bindTextById(R.id.task_time, DateUtils.formatDate(triggerTime, DateUtils.getClockText()));
                    }
                } else if (DateUtils.isSameYearMillis(triggerTime, System.currentTimeMillis())) {
                    holder.bindTextById(R.id.task_time, DateUtils.formatDate(triggerTime, bean.isOnlyDay() ? DateUtils.getDateText() : DateUtils.getFullDateTimeText()));
                } else {
                    holder.bindTextById(R.id.task_time, DateUtils.formatDate(triggerTime, DateUtils.getMonthText() + (bean.isOnlyDay() ? "" : (" " + DateUtils.getClockText()))));
                }
            }
            // Marks task_time selected for unfinished tasks whose trigger time falls after today.
            holder.setSelectedById(R.id.task_time, !bean.isFinish() && DateUtils.isAfterToday(bean.getTriggerTime()));
            holder.setVisibleById(R.id.task_repeat, bean.isRepeatTask());
            holder.setVisibleById(R.id.task_subtask, bean.getSubTaskList() != null && bean.getSubTaskList().size() > 0);
            holder.setCheckedById(R.id.task_check, bean.isFinish());
            holder.setSelectedById(R.id.task_text, bean.isFinish());
            holder.setVisibleById(R.id.task_notes, bean.getDiaryEntry() != null);
            // Looked up once and captured by the check listener, the check-layout listener and the
            // slide-finish listener.
            RoundCheckBox checkBox = (RoundCheckBox) holder.findView(R.id.task_check);
            // Repeating events get no checkbox; listeners are also cleared so a recycled row
            // cannot keep the previous task's handler.
            if (bean.isEvent() && bean.isRepeatTask()){
                holder.setVisibleById(R.id.task_check, false);
                holder.setOnClickListenerById(R.id.task_check, null);
                holder.setOnClickListenerById(R.id.task_check_layout, null);
            }else {
                holder.setOnClickListenerById(R.id.task_check, v -> {
                    onCheckClick(bean, checkBox, position, v);
                });

                holder.setOnClickListenerById(R.id.task_check_layout, v -> {
                    // Goes through the checkbox's performClick, so it runs the task_check listener
                    // above and shares its throttle.
                    performCheckClick(checkBox, v);
                });
            }

            // Finished tasks dim their icons to 0.38 alpha.
            holder.setAlphaById(R.id.task_priority, bean.isFinish() ? 0.38f : 1f);
            holder.setAlphaById(R.id.task_symbol, bean.isFinish() ? 0.38f : 1f);
            holder.setSelectedById(R.id.task_star, bean.isPriority());
            holder.setSelectedById(R.id.task_star_text, bean.isPriority());
            // When this config is on, the end area shows the star layout and task symbol and its
            // click goes to onEndIconClick; otherwise it shows the priority icon, hides all symbol
            // views, and its click toggles priority.
            if (AdRemoteConfig.getInstance().isEnabled()){
                holder.setVisibleById(R.id.task_star_layout, true);
                holder.setVisibleById(R.id.task_priority, false);
                bean.applySymbol(holder);

                holder.setOnClickListenerById(R.id.end_icon_Layout, v -> {
                    onEndIconClick(bean, position, v);
                });
            }else {
                holder.setVisibleById(R.id.task_star_layout, false);
                holder.setVisibleById(R.id.task_priority, true);
                holder.setVisibleById(R.id.task_symbol, false);
                holder.setVisibleById(R.id.task_symbol_progress, false);
                holder.setVisibleById(R.id.task_symbol_text, false);
                holder.setVisibleById(R.id.task_symbol_tint, false);
                holder.setSelectedById(R.id.task_priority, bean.isPriority());

                holder.setOnClickListenerById(R.id.end_icon_Layout, v -> {
                    onPriorityClick(bean, holder, v);
                });
            }

            holder.setOnClickListenerById(R.id.task_contains, v -> {
                onContainsClick(bean,v);
            });

            SlideView slideTextView = (SlideView) holder.findView(R.id.slidetextview);
            holder.setAlphaById(R.id.task_clock, bean.isFinish() ? 0.38f : 1f);
            holder.setAlphaById(R.id.task_annex, bean.isFinish() ? 0.38f : 1f);
            holder.setAlphaById(R.id.task_repeat, bean.isFinish() ? 0.38f : 1f);
            holder.setAlphaById(R.id.task_subtask,bean.isFinish() ? 0.38f : 1f);
            holder.setAlphaById(R.id.task_notes, bean.isFinish() ? 0.38f : 1f);

            int tplIcon = bean.getTplIcon();
            holder.setVisibleById(R.id.task_text_icon, tplIcon != 0);
            holder.setImageResById(R.id.task_text_icon, tplIcon);
            // The itemView tag holds the finish flag, separate from the holder tag set to the item
            // above.
            holder.itemView.setTag(bean.isFinish());
            TextView textView = (TextView) holder.findView(R.id.task_text);
            // The text is read back from task_text after binding, so for events it includes the
            // trailing placeholder.
            slideTextView.bindTask(bean, bean.isFinish(), textView.getText().toString(), textView.getTextSize());

            // Mirrors onCheckClick, but reads task.isFinish() when the animation callback runs
            // rather than before it starts.
            slideTextView.setOnSlideTaskFinishListener(new SlideView.OnSlideTaskFinishListener() {
                @Override
                public void onSlideTaskFinish(boolean isTemplate, TaskBean task) {
                    if (actionListener != null){
                        // Uses the same lastClickTime as the checkbox, so a slide right after a
                        // tap on any row is ignored.
                        if ((System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        // Both end and cancel report, so the listener hears once per accepted
                        // toggle whether or not the animation finishes.
                        checkBox.setCheckedAnimated(!task.isFinish(), true, new RoundCheckBox.AnimationCallback() {
                            @Override
                            public void onAnimationEnd() {
                                actionListener.onTaskCheck(task, !task.isFinish(), position);
                            }

                            @Override
                            public void onAnimationCancel() {
                                actionListener.onTaskCheck(task, !task.isFinish(), position);
                            }
                        });
                    }
                }
            });

            SlideLinearLayout slideLinearLayout = (SlideLinearLayout) holder.findView(R.id.task_slideLinearLayout);
            slideLinearLayout.setSlideView(slideTextView);
            slideLinearLayout.setSlideWrapperRecyclerView(this.slideRecyclerView);

            // End layout widths in dp: 120 for normal tasks and 180 for repeating ones, which also
            // show the skip button; with the config on, 180 and 240, e.g. a repeating task then
            // gets 240 dp.
            int finishWidth = ScreenUtils.dpToPxRounded(bean.isRepeatTask()?180:120);
            if (AdRemoteConfig.getInstance().isEnabled()){
                finishWidth = ScreenUtils.dpToPxRounded(bean.isRepeatTask()?240:180);
            }
            ViewUtils.setViewWidth(slideLinearLayout.findViewById(R.id.task_end_layout), finishWidth, false);
            ViewUtils.setVisibleOrGone(slideLinearLayout.findViewById(R.id.task_skip_layout), bean.isRepeatTask());

            // New holders start non-recyclable (createViewHolder) and become recyclable once
            // bound; onSlideAction sets them back to false when a slide button is used, until the
            // next bind.
            holder.setIsRecyclable(true);
            slideLinearLayout.setOnItemClickListener((v, resId) -> {
                onSlideAction(holder, item, bean, position, context, v, resId);
            });
        }
    }

    @Override
    public ItemHolder createViewHolder(View itemView, int viewType) {
        ItemHolder holder = super.createViewHolder(itemView, viewType);
        // Stays non-recyclable until bindItem first runs on it.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        super.onViewRecycled(holder);
        // findView can return null on label and footer layouts, which have no slide layout; task
        // rows get their slide scroll reset before reuse.
        if (holder != null){
            SlideLinearLayout slideLinearLayout = (SlideLinearLayout) holder.findView(R.id.task_slideLinearLayout);
            if (slideLinearLayout != null){
                slideLinearLayout.resetScroll();
            }
        }
    }

    /**
     * expanded is the state captured at bind time; the listener receives the new state.
     */
    private void onSectionTwoToggle(boolean expanded, View v) {
        if (actionListener != null){
            actionListener.onTodayExpand(!expanded);
        }
    }

    private void onSectionOneToggle(boolean expanded, View v) {
        if (actionListener != null){
            actionListener.onPreviousExpand(!expanded);
        }
    }

    private void onContainsClick(TaskBean bean, View v) {
        if (actionListener != null){
            actionListener.onTaskClick(bean);
        }
    }

    // Handles the buttons revealed by sliding an item; -1 means the slide itself
    private void onSlideAction(ItemHolder holder, PreviewItem item, TaskBean bean, int position, Context context, View v, int resId) {
        // Ids: 0 skip, 1 reschedule, 2 delete, 3 star, -1 the slide gesture itself; the holder is
        // kept from recycling until it is bound again.
        holder.setIsRecyclable(false);
        if (resId == 0) {
            if (actionListener != null){
                actionListener.onTaskSkip(item, bean, position);
            }
        } else if (resId == 1) {
            if (actionListener != null){
                actionListener.onTaskReschedule(item, bean, position);
            }
        } else if (resId == 2){
            if (actionListener != null){
                actionListener.onTaskDelete(item, position);
            }
        } else if (resId == 3){
            // The bean's priority is flipped and the icon updated before notifying, and only when
            // a listener is set; this path calls onTaskItemStarClick, unlike onPriorityClick.
            if (actionListener != null){
                bean.setPriority(!bean.isPriority());
                holder.setSelectedById(R.id.task_priority, bean.isPriority());
                actionListener.onTaskItemStarClick(bean, bean.isPriority());
                if (bean.isPriority()){
                    ViewUtils.showToast(context, R.string.task_starred);
                }else {
                    ViewUtils.showToast(context, R.string.task_unstarred);
                }
            }
        } else if (resId == -1){
            // Needs no listener; only logs, and only for repeating tasks.
            if (bean.isRepeatTask()){
                EventTracker.getInstance().logEvent("home_task_dragleft_repeat");
            }
        }
    }

    private void onSectionThreeToggle(boolean expanded, View v) {
        if (actionListener != null){
            actionListener.onOtherExpand(!expanded);
        }
    }

    private void onSectionFourToggle(boolean expanded, View v) {
        if (actionListener != null){
            actionListener.onCompletedExpand(!expanded);
        }
    }

    private void onAllCompletedClick(View v) {
        if (actionListener != null){
            actionListener.onShowAllCompleted();
        }
    }

    private void onCompletedCloseClick(View v) {
        if (actionListener != null){
            actionListener.onClearRemovedItems();
        }
    }

    private void onCheckClick(TaskBean bean, RoundCheckBox checkBox, int position, View v) {
        if (actionListener != null){
            // Dropped if less than clickIntervalMs has passed since the last accepted toggle on
            // any row.
            if ((System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // Captured before the animation so both callbacks report the same target state.
            boolean isFinish = bean.isFinish();
            checkBox.setCheckedAnimated(!isFinish, true, new RoundCheckBox.AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    actionListener.onTaskCheck(bean, !isFinish, position);
                }

                @Override
                public void onAnimationCancel() {
                    actionListener.onTaskCheck(bean, !isFinish, position);
                }
            });
        }
    }

    /**
     * Exceptions from performClick are recorded to Crashlytics instead of reaching the click
     * dispatcher.
     */
    public static void performCheckClick(RoundCheckBox checkBox, View v) {
        try {
            checkBox.performClick();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onEndIconClick(TaskBean bean, int position, View v) {
        if (actionListener != null){
            actionListener.onTaskSymbolClick(bean, position, v);
        }
    }

    private void onPriorityClick(TaskBean bean, ItemHolder holder, View v) {
        if (actionListener != null){
            // Flips priority on the bean and updates the icon directly, then reports the new value
            // through onTaskStarClick.
            bean.setPriority(!bean.isPriority());
            holder.setSelectedById(R.id.task_priority, bean.isPriority());
            actionListener.onTaskStarClick(bean, bean.isPriority());
        }
    }

    // Swaps two items during drag reordering; a task dropped next to a section label moves into that section
    public synchronized boolean onItemMove(RecyclerView.ViewHolder fMaterialViewHolder, RecyclerView.ViewHolder tMaterialViewHolder) {
        int formPosition = fMaterialViewHolder.getBindingAdapterPosition();
        int toPosition = tMaterialViewHolder.getBindingAdapterPosition();

        int count = items.size();
        // Rejects a move onto itself or any position outside the list.
        if (formPosition == toPosition || formPosition < 0 || formPosition >= count || toPosition < 0 || toPosition >= count) {
            return false;
        }

        if (count == 0) { return false; }

        PreviewItem fromItem = items.get(formPosition);
        PreviewItem toItem = items.get(toPosition);

        // Available sections: the saved label order with collapsed sections 1 to 4 removed and
        // other types kept; e.g. order [2, 1, 3, 4] with only sections 1 and 3 expanded gives [1,
        // 3].
        List<Integer> originalTypes = PreferenceStore.getHomeLabelOrder();
        List<Integer> availableTypes = new ArrayList<>();
        for (Integer type : originalTypes) {
            if (type == 1) {
                if (sectionOneExpanded) availableTypes.add(type);
            } else if (type == 2) {
                if (sectionTwoExpanded) availableTypes.add(type);
            } else if (type == 3) {
                if (sectionThreeExpanded) availableTypes.add(type);
            } else if (type == 4) {
                if (sectionFourExpanded) availableTypes.add(type);
            } else {
                availableTypes.add(type);
            }
        }

        Integer firstAvailableType = availableTypes.get(0);
        // An item whose type equals the first available section cannot be moved or displaced,
        // which keeps the topmost label in place.
        if (fromItem.getType() == firstAvailableType || toItem.getType() == firstAvailableType) {
            return false;
        }

        if (fromItem.isSectionHeader() || toItem.isSectionHeader()) { return false; }
        if (fromItem.isCompletedHeader() || toItem.isCompletedHeader()) { return false; }
        if (fromItem.isSpecial() || toItem.isSpecial()) { return false; }

        TaskBean formData = fromItem.getTask();
        TaskBean toData = toItem.getTask();
        // Between two tasks the stored order follows the direction: moving to a lower position
        // puts the dragged task above the other, otherwise below it.
        if (formData != null && toData != null){
            if (formPosition > toPosition) {
                TaskManager.getInstance().moveTaskUp(formData, toData);
            } else {
                TaskManager.getInstance().moveTaskDown(formData, toData);
            }
        }else {
            if (formData != null){
                // Dropping onto a label anchors the task to the task beyond it; e.g. dragging up
                // from 5 onto a label at 4 places it after the task at 3.
                if (formPosition > toPosition) {
                    int afterPos = toPosition - 1;
                    if (afterPos >= 0 && toPosition < count){
                        PreviewItem afterItem = getItem(afterPos);
                        if (afterItem != null && afterItem.getTask() != null){
                            TaskManager.getInstance().moveTaskDown(formData, afterItem.getTask());
                        }
                    }
                } else {
                    int nextPos = toPosition + 1;
                    if (nextPos >= 0 && toPosition < count){
                        PreviewItem nextItem = getItem(nextPos);
                        if (nextItem != null && nextItem.getTask() != null){
                            TaskManager.getInstance().moveTaskUp(formData, nextItem.getTask());
                        }
                    }
                }
            }

            // The task joins the section of the label it crosses; moving up past a label selects
            // the section before it, e.g. with available [1, 3], dragging up onto label 3 gives
            // section 1 and dragging down onto it gives section 3.
            int toIndexOfAvailableTypes = availableTypes.indexOf(toItem.getType());
            if (toIndexOfAvailableTypes != -1){
                if (formPosition > toPosition){
                    toIndexOfAvailableTypes--;
                }
                if (toIndexOfAvailableTypes >= 0 && toIndexOfAvailableTypes < availableTypes.size()){
                    Integer toType = availableTypes.get(toIndexOfAvailableTypes);
                    fromItem.setSectionType(fromItem.getSectionType(), toType);
                }
            }
        }
        // The adapter list is swapped to match the stored order, then the view is told the row
        // moved.
        Collections.swap(items, formPosition, toPosition);
        notifyItemMoved(formPosition, toPosition);
        EventTracker.getInstance().logEvent("home_task_lpress_dragreorder");
        return true;
    }

    /**
     * Read only by onItemMove; does not refresh any rows.
     */
    public void setSectionTwoExpanded(boolean expanded) {
        sectionTwoExpanded = expanded;
    }

    public void setSectionThreeExpanded(boolean expanded) {
        sectionThreeExpanded = expanded;
    }

    public void setSectionFourExpanded(boolean expanded) {
        sectionFourExpanded = expanded;
    }

    public void setSectionOneExpanded(boolean expanded) {
        sectionOneExpanded = expanded;
    }

    public void setActionListener(TaskActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
