/*
 * Drives the repeat-settings dialog for a task's due date, keeping one working RepeatCondition
 * that every control edits and the labels read back from. show() must run first: it copies in the
 * previous condition, inflates the layout into dialogView and wires the switch, the five
 * repeat-type buttons, the interval, monthly and end-type popups and the weekday grid. Each edit
 * changes the condition or the per-type interval map and then calls the update methods to redraw
 * visibility, selection, labels and the purchase lock. saveCondition() copies the working state,
 * plus the chosen interval and weekdays, into a caller's condition.
 */
package app.todolist.repeat;

import app.analytics.EventTracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemHolder;
import app.billing.BillingProducts;
import app.datetime.DateInfo;
import app.todolist.util.DateUtils;
import app.model.ItemSize;
import app.model.ItemSpan;
import app.todolist.activity.BaseActivity;
import app.todolist.adapter.WeekCheckAdapter;
import app.todolist.adapter2.PopupAdapter;
import app.todolist.adapter2.RepeatWeeklyAdapter;
import app.todolist.bean.RepeatCondition;
import app.todolist.bean.TaskManager;
import app.todolist.util.DialogHelper;
import utils.LocaleUtils;
import app.todolist.util.ViewUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import listener.ItemClickListener;

import popup.PopupBuilder;

import skinholder.SkinApplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * 重复设置对话框控制器
 */

public class RepeatDialogController {
    /**
     * Holder for the inflated dialog layout; it is only created in show(), so every update method
     * that touches views needs show() to have run.
     */
    public ItemHolder dialogView;
    /**
     * Main dialog returned by DialogHelper in show(); it may be null if the helper declined to
     * show it.
     */
    public AlertDialog dialog;
    /**
     * When true, tapping the hourly type is refused with a toast and the condition is left
     * unchanged.
     */
    public boolean canEdit;

    /**
     * Weekday grid adapter built in show(); saveCondition reads its selected items to build the
     * weekly string.
     */
    public WeekCheckAdapter weekAdapter;

    /**
     * Kept so showEndCountDialog can refuse to open a second copy and so updateEndCountText can
     * reach its text view.
     */
    public AlertDialog endCountDialog;



    /**
     * Due date the dialog was opened for; the monthly options and the monthly label are all
     * derived from it.
     */
    public DateInfo dueDate;
    /**
     * Working copy edited by every control; it is only written to a caller's object through
     * saveCondition.
     */
    public final RepeatCondition condition = new RepeatCondition();

    // user selected interval per repeat type, default to 1 (one)
    public final HashMap<Integer, Integer> intervalCounts = new HashMap<>();

    // popup builders for selecting interval per repeat type
    public final HashMap<Integer, PopupBuilder> intervalPopups = new HashMap<>();

    /**
     * Popup that lists the endless, date and count end choices; one instance is reused for all
     * five end-type views.
     */
    public final PopupBuilder endTypePopup = new PopupBuilder();
    /**
     * Replaced with a fresh builder on each show(), so a popup from an earlier showing is not
     * reused.
     */
    public PopupBuilder monthPopup = new PopupBuilder();

    // 点击不同的repeat type的监听器
    public final View.OnClickListener repeatTypeListener = new View.OnClickListener() {
        // Maps the tapped view to a repeat type code (hour 5, daily 1, weekly 2, monthly 3, yearly
        // 4), then refreshes the end label and all repeat views for that type.
        @Override
        public void onClick(View view) {
            if (dialogView.findView(R.id.repeat_hour) == view) {
                EventTracker.getInstance().logEvent("duedate_repeat_hour_click_total");
                // The hour type is blocked while canEdit is true: the toast is shown and the
                // method returns before any state or view changes.
                if (canEdit) {
                    ViewUtils.showToast(dialogView.getContext(), R.string.repeat_hour_condition);
                    EventTracker.getInstance().logEvent("duedate_repeat_hour_click_notime");
                    return;
                }
                condition.setRepeatType(5);
            } else if (dialogView.findView(R.id.repeat_daily) == view) {
                EventTracker.getInstance().logEvent("duedate_repeat_daily_click");
                condition.setRepeatType(1);
            } else if (dialogView.findView(R.id.repeat_weekly) == view) {
                EventTracker.getInstance().logEvent("duedate_repeat_weekly_click");
                condition.setRepeatType(2);
            } else if (dialogView.findView(R.id.repeat_monthly) == view) {
                EventTracker.getInstance().logEvent("duedate_repeat_monthly_click");
                condition.setRepeatType(3);
                // The first switch to monthly (month type still 0 or less) defaults to repeating
                // on the due date's day of month, month type 2; an existing monthly choice is
                // kept.
                if (condition.getRepeatMonthType() <= 0) {
                    condition.setRepeatMonthType(2);
                    // 默认是几号
                    condition.setDayIndex(dueDate.dayOfMonth);

                    updateMonthlyLabel(dialogView.getContext(), condition);
                }
            } else if (dialogView.findView(R.id.repeat_yearly) == view) {
                EventTracker.getInstance().logEvent("duedate_repeat_yearly_click");
                condition.setRepeatType(4);
            }

            // End label and repeat views are refreshed for every branch, including when no branch
            // matched and the type is unchanged.
            updateEndTypeLabels(view.getContext(), condition);
            updateRepeatViews(condition);
        }
    };

    // 保留一个上次的重复选项
    public int lastRepeatType = 0;

    // repeat开关的监听
    public final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        // Turning the switch on only acts when no type is set yet, so a type already set (for
        // example when updateRepeatViews checks the switch to match a loaded condition) is not
        // overwritten.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                EventTracker.getInstance().logEvent("duedate_repeat_switchon");
                // 当设置 repeat 的时候，首先设置最后一次设定的，如果没有的话，就设定为每天
                if (condition.getRepeatType() == -1 || condition.getRepeatType() == 0) {
                    // Example: switched off while weekly (2), lastRepeatType becomes 2, so
                    // switching on restores weekly; with no earlier type it becomes daily (1).
                    condition.setRepeatType(lastRepeatType == -1 || lastRepeatType == 0 ? 1 : lastRepeatType);
                    condition.setOnlyWorkDay(false);
                    condition.setIntervalCount(1);
                    updateRepeatViews(condition);
                }
            } else {
                // 当关闭 repeat 的时候，保留之后的上次的 Repeat Type
                lastRepeatType = condition.getRepeatType();
                condition.setRepeatType(0);
                // 删除所有选择的周
                condition.setRepeatWeeklyString("");
                condition.setOnlyWorkDay(false); // 关闭所有状态
                condition.setIntervalCount(1);
                updateRepeatViews(condition);
            }
        }
    };
    // 结束类型选择监听器
    public final View.OnClickListener createEndTypeListener(final Activity host) {

        // Every end-type view shares this listener; the view id only picks the analytics event,
        // and all of them open the same popup anchored to the tapped view.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialog_repeat_end_type_hour) {
                    EventTracker.getInstance().logEvent("duedate_repeat_hour_end_click");
                } else if (view.getId() == R.id.dialog_repeat_end_type_day) {
                    EventTracker.getInstance().logEvent("duedate_repeat_daily_end_click");
                } else if (view.getId() == R.id.dialog_repeat_end_type_week) {
                    EventTracker.getInstance().logEvent("duedate_repeat_weekly_end_click");
                } else if (view.getId() == R.id.dialog_repeat_end_type_month) {
                    EventTracker.getInstance().logEvent("duedate_repeat_monthly_end_click");
                } else if (view.getId() == R.id.dialog_repeat_end_type_year) {
                    EventTracker.getInstance().logEvent("duedate_repeat_yearly_end_click");
                }
                EventTracker.getInstance().logEvent("repeat_end_click_total");
                endTypePopup.show(host, R.layout.popup_layout_rv, view, (popupView -> showEndTypeList(host, popupView)));
            }

            // Fills the popup list with three choices whose x values 0, 1 and 2 stand for endless,
            // end date and end count; onEndTypeChosen switches on those x values.
            private void showEndTypeList(Activity host, View popupView) {
                if (popupView != null) {
                    new SkinApplier(popupView).applySkin(popupView, "shape_rect_solid:dialog_corners:8");
                    RecyclerView rv = popupView.findViewById(R.id.popup_rv);
                    rv.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
                    PopupAdapter adapter = new PopupAdapter();
                    List<ItemSpan> datas = new ArrayList<>();
                    datas.add(new ItemSpan(0, R.string.general_endless));
                    datas.add(new ItemSpan(1, R.string.general_date));
                    datas.add(new ItemSpan(2, R.string.general_counts));
                    adapter.setItems(datas);
                    adapter.setItemClickListener((itemSpan, position) -> {
                        onEndTypeChosen(host, itemSpan, position);
                    });
                    rv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            // Date and count choices only open a further picker; the condition changes later, when
            // that picker reports back. The popup is dismissed whatever was chosen.
            private void onEndTypeChosen(Activity host, ItemSpan item, final int position) {
                if (item.getX() == 0) {
                    // 永不结束
                    clearEndCondition();
                    updateEndTypeLabels(host, condition);
                    EventTracker.getInstance().logEvent("repeat_end_click_endless");
                } else if (item.getX()  == 1) {
                    // 结束日期
                    showEndDatePicker(host);
                    EventTracker.getInstance().logEvent("repeat_end_click_date");
                } else if (item.getX() == 2) {
                    // 结束次数
                    showEndCountDialog(host);
                    EventTracker.getInstance().logEvent("repeat_end_click_count");
                }
                endTypePopup.dismiss();
            }


        };
    }


    /**
     * Shared date picker used by showEndDatePicker to choose the end date.
     */
    public final DatePickerHelper datePicker = new DatePickerHelper();

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }


    /**
     * Opens the end-date picker preset to the stored end date when the condition already ends on a
     * date, otherwise to today, and stores the chosen day as the end date.
     */
    public final void showEndDatePicker(Activity host) {
        // Guards against showing a dialog on a finishing or destroyed activity, which would fail.
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        // 以上次选择的结束日期为默认；若无则使用今天
        long defaultEndMs = condition.isRepeatEndDate() ? condition.getEndDate() : 0;
        Calendar c = Calendar.getInstance();
        // An end date of 0 or less leaves the calendar at the current time, so the picker starts
        // on today.
        if (defaultEndMs > 0) {
            c.setTimeInMillis(defaultEndMs);
        }
        int year = DateUtils.getYear(c);
        int month = DateUtils.getMonth(c);
        int day = DateUtils.getDayOfMonth(c);

        datePicker.showDialog(host, new DatePickerHelper.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int selectYear, int selectMonth, int selectDay) {
                // 选中的是当天的结束 -> 设为23:59:59
                Calendar cal = Calendar.getInstance();
                // Only date and clock fields are set, so the calendar keeps the current
                // millisecond value; the next line replaces it.
                cal.set(selectYear, selectMonth, selectDay, 23, 59, 59);
                // Switching to a date end clears any count end by setting the count to -1.
                condition.setEndType(1);
                condition.setEndCounts(-1);
                // Drops the leftover milliseconds and adds 999, so the end is the last millisecond
                // of the day: a time of 23:59:59.437 becomes 23:59:59.000, then 23:59:59.999.
                long endTime = cal.getTimeInMillis() / 1000 * 1000 + 999;
                condition.setEndDate(endTime);
                updateEndTypeLabels(host, condition);
            }
        }, year, month, day);
    }



    /**
     * Shows the end-count dialog; the count is picked in a popup inside it and only written to the
     * condition when the confirm button is pressed.
     */
    public final void showEndCountDialog(Activity host) {
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        if (endCountDialog != null && endCountDialog.isShowing()) {
            return;
        }
        // Button 0 is taken as confirm here: it sets end type 2 with the current endCount and
        // clears the end date to -1, the reverse of what the date picker does.
        endCountDialog = DialogHelper.showLayoutDialog(host, R.layout.dialog_repeat_end_counts, R.id.dialog_cancel, R.id.dialog_confirm, new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int which) {
                // The dialog is dismissed before the result is applied, for either button.
                DialogHelper.dismissDialogSafely(host, dialog);
                if (which == 0) {
                    condition.setEndType(2);
                    condition.setEndCounts(endCount);
                    condition.setEndDate(-1);
                    updateEndTypeLabels(host, condition);
                }
            }
        });
        // A null result means the helper did not show the dialog, so there are no views to wire.
        if (endCountDialog == null) {
            return;
        }
        EventTracker.getInstance().logEvent("repeat_end_count_show");
        // Both the count text and its arrow open the same popup, anchored to the arrow.
        View countChoose = endCountDialog.findViewById(R.id.end_count_times);
        View countDown = endCountDialog.findViewById(R.id.arrow_down);
        if (countChoose == null || countDown == null) {
            return;
        }
        // Fills the text with the current endCount before the user picks anything.
        updateEndCountText(host);
        View.OnClickListener l = view1 -> showCountPopup(host, countDown, view1);
        countChoose.setOnClickListener(l);
        countDown.setOnClickListener(l);
    }


    /**
     * Count used for an end-by-count repeat; starts at 5, is loaded from the condition in show()
     * when it ends by count, and is overwritten by the count popup.
     */
    public int endCount = 5;

    // 结束次数选择PopupWindow
    public final PopupBuilder countPopup = new PopupBuilder();

    // 下拉列表
    private void showCountPopup(Activity host, View anchor, View contentView) {
        // Reuses the same PopupBuilder for every opening; the list is rebuilt each time by
        // showCountList.
        countPopup.show(host, R.layout.popup_layout_rv, anchor, (popupView -> showCountList(host, popupView)));
    }

    // 次数选择列表显示
    private void showCountList(final Activity host, View popupView) {
        // A null popup view means there is nothing to fill, so the list is not built.
        if (popupView == null) {
            return;
        }

        new SkinApplier(popupView).applySkin(popupView, "shape_rect_solid:dialog_corners:8");
        RecyclerView rv = popupView.findViewById(R.id.popup_rv);
        rv.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
        final PopupAdapter adapter = new PopupAdapter();
        List<ItemSpan> datas = new ArrayList<>();
        // Offers counts from 2 through 60, so list position equals count minus 2.
        for (int i = 2; i <= 60; i++) {
            datas.add(new ItemSpan(i));
        }
        adapter.setItems(datas);
        adapter.setItemClickListener(new ItemClickListener<ItemSpan>() {
            @Override
            public void onItemClick(ItemSpan itemSpan, int position) {
                // The popup writes endCount directly, so the field holds the last pick even if the
                // surrounding dialog is later cancelled; only confirm copies it into the
                // condition.
                endCount = itemSpan.getType();
                EventTracker.getInstance().logEventWithParam("repeat_end_count_done", "counts", endCount + " times");
                updateEndCountText(host);
                adapter.setSelectedPosition2(position);
                countPopup.dismiss();
            }
        });
        rv.setAdapter(adapter);
        // Scrolls to and highlights the current count when it is in the list: endCount 5 gives
        // position 3. A count of 1 or above 60 has no row, so the list is only redrawn with
        // nothing highlighted.
        if (endCount - 2 >= 0 && endCount - 2 < datas.size()) {
            rv.scrollToPosition(endCount - 2);
            adapter.setSelectedPosition2(endCount - 2);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 显示选择重复时间周期的下拉菜单
    public void showEveryPopup(Activity host, TextView anchor, int repeatType) {
        // Guards against showing a popup over a finishing or destroyed activity.
        if (host.isFinishing() || host.isDestroyed()) {
            return;
        }
        PopupBuilder pb = intervalPopups.get(repeatType);
        if (pb == null) {
            pb = new PopupBuilder();
            intervalPopups.put(repeatType, pb);
        }
        final PopupBuilder finalPb = pb;
        // The list inside the popup is filled in the view-created callback, once the popup layout
        // exists.
        pb.inflate(host, R.layout.repeat_every_weekly_popup_layout).setOnViewCreated((dialogView -> showRepeatEveryList(host, repeatType, finalPb, dialogView))).setGravity(Gravity.END).setXOffset(-100000).setYOffset(-ScreenUtils.dpToPxRounded(16)).anchorTo(anchor).show();
    }

    // 显示重复时间周期下拉菜单的选项列表
    private void showRepeatEveryList(Activity host, int repeatType, PopupBuilder pb, View dialogView) {
        RecyclerView rv = dialogView.findViewById(R.id.repeat_every_recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
        RepeatWeeklyAdapter adapter = new RepeatWeeklyAdapter(host, repeatType);
        rv.setAdapter(adapter);
        adapter.setClickListener((s, pos) -> onIntervalChosen(pb, repeatType, adapter, s, pos));
        int cur = getIntervalCount(repeatType);
        adapter.setSelectedPosition(cur - 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the choice as position plus one, so the first row means an interval of 1; an empty
     * label only closes the popup without changing anything.
     */
    private void onIntervalChosen(PopupBuilder pb, int repeatType, RepeatWeeklyAdapter adapter, String s, int pos) {
        pb.dismiss();
        if (!TextUtils.isEmpty(s)) {
            intervalCounts.put(repeatType, pos + 1);
            // Shows the adapter's label text directly in that type's interval view, rather than
            // rebuilding it the way updateRepeatViews does.
            setRepeatEveryText(repeatType, s);
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Interval for one repeat type from the per-type map, or 1 when the user never chose one for
     * that type.
     */
    public int getIntervalCount(int repeatType) {
        Integer v = intervalCounts.get(repeatType);
        return v == null ? 1 : v;
    }

    /**
     * Builds the day-of-month label: for an app language containing zh the number is followed by
     * the Chinese day character, otherwise the general_day text with its first letter upper-cased
     * is followed by the number.
     */
    public static String dayLabel(Context context, int day) {
        String timeText = String.format(Locale.getDefault(), "%d", day);
        String dayText = StringUtils.getString(context, R.string.general_day);

        // substring throws on an empty resource string; the exception is swallowed and the text is
        // used as it was.
        try {
            dayText = dayText.substring(0, 1).toUpperCase() + dayText.substring(1);
        }catch (Exception ignore){}

        String language = LocaleUtils.getAppLanguage();
        if (language != null && language.toLowerCase().contains("zh")) {
            return timeText + " 日";
        } else {
            return dayText + " " + timeText;
        }
    }

    /**
     * Label for repeating on the due date's weekday in the last week of the month, built by
     * TaskManager from the weekday number.
     */
    public static String lastWeekLabel(Context context, DateInfo dateInfo) {
        return TaskManager.getLastWeekOfMonthText(context, dateInfo.weekday.getNumber());
    }

    /**
     * Label for repeating on the due date's weekday in its week of the month, built by TaskManager
     * from the week index and weekday number.
     */
    public static String weekInMonthLabel(Context context, DateInfo dateInfo) {
        return TaskManager.getWeekOrderText(context, dateInfo.weekInMonth, dateInfo.weekday.getNumber());
    }

    /**
     * Applies a monthly option from the popup: x is stored as the month type, then the field
     * matching it is filled from the due date (2 day of month, 3 week in month, 4 last week in
     * month, 1 last-day flag).
     */
    private void onMonthTypeSelected(DateInfo dateInfo, BaseActivity host, ItemSpan item, int pos) {
        condition.setRepeatMonthType(item.getX());
        if (item.getX() == 2) {
            condition.setDayIndex(dateInfo.dayOfMonth);
            EventTracker.getInstance().logEvent("repeat_month_rpon_day_click");
        } else if (item.getX() == 3) {
            condition.setWeekInMonth(dateInfo.getWeekInMonth());
            EventTracker.getInstance().logEvent("repeat_month_rpon_week_click");
        } else if (item.getX() == 4) {
            condition.setWeekInMonth(dateInfo.getLastWeekInMonth());
            EventTracker.getInstance().logEvent("repeat_month_rpon_lastweek_click");
        } else if (item.getX() == 1) {
            condition.setLastDay(true);
            EventTracker.getInstance().logEvent("repeat_month_rpon_lastday_click");
        }
        monthPopup.dismiss();
        // The label is refreshed after the popup closes; updateMonthlyLabel reads the stored
        // dueDate, not the dateInfo passed here.
        updateMonthlyLabel(host, condition);
    }

    /**
     * Writes the end description into the end-type view of the current repeat type; with no repeat
     * type there is no view to write, so it returns without changes.
     */
    public final void updateEndTypeLabels(Context context, RepeatCondition condition) {
        int typeViewId = 0;
        if (condition.getRepeatType() == 5) {
            typeViewId = R.id.dialog_repeat_end_type_hour;
        } else if (condition.getRepeatType() == 1) {
            typeViewId = R.id.dialog_repeat_end_type_day;
        } else if (condition.getRepeatType() == 2) {
            typeViewId = R.id.dialog_repeat_end_type_week;
        } else if (condition.getRepeatType() == 3) {
            typeViewId = R.id.dialog_repeat_end_type_month;
        } else if (condition.getRepeatType() == 4) {
            typeViewId = R.id.dialog_repeat_end_type_year;
        }

        if (typeViewId == 0) {
            return;
        }

        // An end type of 0 or less means endless; otherwise the condition's own checks choose
        // between end date and end count.
        if (condition.getEndType() <= 0) {
            dialogView.setTextResById(typeViewId, R.string.general_endless);
        } else if (condition.isRepeatEndDate()) {
            long end = condition.getEndDate();
            dialogView.bindTextById(typeViewId, DateUtils.formatDate(end, DateUtils.getDayText()));
        } else if (condition.isRepeatEndCount()) {
            // The count text uses the endCount field rather than the condition's stored count; a
            // count of 1 uses the singular string and any other count fills the plural format.
            if (endCount == 1) {
                dialogView.setTextResById(typeViewId, R.string.end_count_time);
            } else {
                String text = StringUtils.getString(context, R.string.end_count_times);
                dialogView.bindTextById(typeViewId, String.format(text, endCount));
            }
        }
    }

    /**
     * Maps a repeat type to the view showing its interval text; any other type gives 0.
     */
    public final int everyViewId(int repeatType) {
        if (repeatType == 5) {
            return R.id.repeat_every_hour;
        } else if (repeatType == 1) {
            return R.id.repeat_every_daily;
        } else if (repeatType == 2) {
            return R.id.repeat_every_weekly;
        } else if (repeatType == 3) {
            return R.id.repeat_every_monthly;
        } else if (repeatType == 4) {
            return R.id.repeat_every_yearly;
        }
        return 0;
    }

    /**
     * Writes an interval label into the view for that repeat type.
     */
    public final void setRepeatEveryText(int repeatType, String text) {
        dialogView.bindTextById(everyViewId(repeatType), text);
    }

    
    
    // 结束次数的文字
    public final void updateEndCountText(Activity host) {
        // Does nothing unless the end-count dialog exists and holds the count text view; a count
        // of 1 uses the singular string, others the plural format.
        AppCompatDialog dialog = endCountDialog;
        if (dialog != null) {
            TextView tv = dialog.findViewById(R.id.end_count_times);
            if (tv != null) {
                if (endCount == 1) {
                    tv.setText(R.string.end_count_time);
                } else {
                    tv.setText(String.format(StringUtils.getString(host, R.string.end_count_times), endCount));
                }
            }
        }
    }

    /**
     * Writes the monthly "repeat on" label only while the type is monthly; month type 1 gives the
     * last-day text, 3 the week-in-month text, 4 the last-week text, and anything else, including
     * 2, the day-of-month label.
     */
    public final void updateMonthlyLabel(Context context, RepeatCondition condition) {
        if (condition.getRepeatType() == 3) {
            if (condition.getRepeatMonthType() == 1) {
                dialogView.setTextResById(R.id.repeat_on_monthly, R.string.month_last_day);
            } else if (condition.getRepeatMonthType() == 3) {
                dialogView.bindTextById(R.id.repeat_on_monthly, weekInMonthLabel(context, dueDate));
            } else if (condition.getRepeatMonthType() == 4) {
                dialogView.bindTextById(R.id.repeat_on_monthly, lastWeekLabel(context, dueDate));
            } else { // 按日期
                dialogView.bindTextById(R.id.repeat_on_monthly, dayLabel(context, dueDate.dayOfMonth));
            }
        }
    }

    /**
     * Brings all repeat views in line with the condition: the switch state, which type's content
     * block is visible, which type button is selected, the interval label for the current type,
     * and finally the purchase lock.
     */
    public final void updateRepeatViews(RepeatCondition condition) {
        int repeatType = condition.getRepeatType();
        // Types 0 and -1 both count as "no repeat", so the switch is unchecked for either.
        boolean isRepeating = (repeatType != 0 && repeatType != -1);

        // The switch is only touched when it disagrees with the condition, keeping it matched to
        // the type without setting it to a value it already has.
        if (isRepeating != dialogView.isCheckedById(R.id.dialog_repeat_switch)) {
            dialogView.setCheckedById(R.id.dialog_repeat_switch, isRepeating);
        }

        dialogView.setVisibleById(R.id.repeat_content_hour, repeatType == 5);
        dialogView.setVisibleById(R.id.repeat_content_daily, repeatType == 1);
        dialogView.setVisibleById(R.id.repeat_content_weekly, repeatType == 2);
        dialogView.setVisibleById(R.id.repeat_content_monthly, repeatType == 3);
        dialogView.setVisibleById(R.id.repeat_content_yearly, repeatType == 4);

        dialogView.setSelectedById(R.id.repeat_hour, repeatType == 5);
        dialogView.setSelectedById(R.id.repeat_daily, repeatType == 1);
        dialogView.setSelectedById(R.id.repeat_weekly, repeatType == 2);
        dialogView.setSelectedById(R.id.repeat_monthly, repeatType == 3);
        dialogView.setSelectedById(R.id.repeat_yearly, repeatType == 4);

        // update "每 X 天/周/月..." labels
        int count = getIntervalCount(repeatType);
        Context mContext = dialogView.getContext();
        if (repeatType == 5) {
            dialogView.bindTextById(R.id.repeat_every_hour, count + " " +
                    StringUtils.getString(mContext, count <= 1 ? R.string.general_hour : R.string.general_hours));
        } else if (repeatType == 1) {
            dialogView.bindTextById(R.id.repeat_every_daily, count + " " +
                    StringUtils.getString(mContext, count <= 1 ? R.string.general_day : R.string.general_days));
        } else if (repeatType == 2) {
            dialogView.bindTextById(R.id.repeat_every_weekly, count + " " +
                    StringUtils.getString(mContext, count <= 1 ? R.string.general_week : R.string.general_weeks)
            );
        } else if (repeatType == 3) {
            dialogView.bindTextById(R.id.repeat_every_monthly, count + " " +
                    StringUtils.getString(mContext, count <= 1 ? R.string.general_month : R.string.general_months));
        } else if (repeatType == 4) {
            dialogView.bindTextById(R.id.repeat_every_yearly, count + " " +
                    StringUtils.getString(mContext, count <= 1 ? R.string.general_year : R.string.general_years)
            );
        }
        updateLockState();
    }

    /**
     * Only logs analytics; the checked state lives in weekAdapter and is read in saveCondition.
     */
    public static void onWeekCheckChanged(ItemSize checkBox, int position) {
        EventTracker.getInstance().logEvent("duedate_repeat_weekly_rpon_click");
    }

    /**
     * Without a purchase every content block is dimmed to 0.2 opacity, and the lock overlay shows
     * only while a repeat type above 0 is set; with a purchase all blocks are fully opaque and the
     * lock is hidden.
     */
    public void updateLockState() {
        boolean hasPurchase = BillingProducts.hasAnyPurchase();
        int repeatType = condition.getRepeatType();
        boolean isRepeating = repeatType > 0;
        if (dialogView != null) {
            dialogView.setVisibleById(R.id.repeat_vip_lock, isRepeating && !hasPurchase);
            dialogView.setAlphaById(R.id.repeat_content_hour, hasPurchase ? 1.0f : 0.2f);
            dialogView.setAlphaById(R.id.repeat_content_daily, hasPurchase ? 1.0f : 0.2f);
            dialogView.setAlphaById(R.id.repeat_content_weekly, hasPurchase ? 1.0f : 0.2f);
            dialogView.setAlphaById(R.id.repeat_content_monthly, hasPurchase ? 1.0f : 0.2f);
            dialogView.setAlphaById(R.id.repeat_content_yearly, hasPurchase ? 1.0f : 0.2f);
        }
    }


    /**
     * The interval popup opens only with a purchase, but the event is logged on every tap.
     */
    public void onEveryRepeatClick(boolean hasPurchase, Activity host, TextView anchor, int repeatType, String eventTag) {
        if (hasPurchase) {
            showEveryPopup(host, anchor, repeatType);
        }
        EventTracker.getInstance().logEvent(eventTag);
    }

    
    /**
     * Chooses the repeat type from the tapped interval view's id and forwards it with its
     * analytics event; the anchor is cast to TextView, so only text views may be registered for
     * this listener.
     */
    private void onEveryClick(BaseActivity host, View anchor) {
        TextView anchorText = (TextView) anchor;
        boolean hasPurchase = BillingProducts.hasAnyPurchase();
        if (anchorText.getId() == R.id.repeat_every_hour) {
            onEveryRepeatClick(hasPurchase, host, anchorText, 5, "duedate_repeat_hour_rpevery_click");
        } else if (anchorText.getId() == R.id.repeat_every_daily) {
            onEveryRepeatClick(hasPurchase, host, anchorText, 1, "duedate_repeat_daily_rpevery_click");
        } else if (anchorText.getId() == R.id.repeat_every_weekly) {
            onEveryRepeatClick(hasPurchase, host, anchorText, 2, "duedate_repeat_weekly_rpevery_click");
        } else if (anchorText.getId() == R.id.repeat_every_monthly) {
            onEveryRepeatClick(hasPurchase, host, anchorText, 3, "duedate_repeat_monthly_rpevery_click");
        } else if (anchorText.getId() == R.id.repeat_every_yearly) {
            onEveryRepeatClick(hasPurchase, host, anchorText, 4, "duedate_repeat_yearly_rpevery_click");
        }
    }

    /**
     * Writes the working state into the caller's condition: a copy of the condition, the interval
     * chosen for its type and, for weekly, the selected weekdays.
     */
    public void saveCondition(RepeatCondition repeatCondition) {
        repeatCondition.copyFromRepeatCondition(this.condition);
        repeatCondition.setIntervalCount(getIntervalCount(repeatCondition.getRepeatType()));
        if (repeatCondition.getRepeatType() == 2 && weekAdapter != null) {
            // Builds a comma-terminated list of the orders of checked days: days with orders 1 and
            // 3 checked give "1,3,".
            List<ItemSize> items = weekAdapter.copyItems();
            StringBuilder sb = new StringBuilder();
            for (ItemSize item : items) {
                if (item.isSelected()) {
                    sb.append(item.getOrder()).append(",");
                }
            }
            // With no day checked the method returns here, keeping the weekly string copied from
            // the working condition and also skipping the month-data clearing below.
            if(TextUtils.isEmpty(sb.toString())) {
                return;
            }

            repeatCondition.setRepeatWeeklyString(sb.toString());
        }
        // Monthly-only fields are dropped for every other type so they are not saved with it.
        if (repeatCondition.getRepeatType() != 3) {
            repeatCondition.clearMonthOnData();
        }

    }

    /**
     * 加载条件
     */
    public void loadCondition(RepeatCondition previousCondition) {
        condition.copyFromRepeatCondition(previousCondition);
    }


    /**
     * Resets to endless: end type 0 with count and date both set to -1.
     */
    public void clearEndCondition() {
        condition.setEndType(0);
        condition.setEndCounts(-1);
        condition.setEndDate(-1);
    }

    /**
     * Sets up and shows the dialog; fields are set before the views are built because the
     * listeners and labels read them, and the updates at the end run only once dialogView exists.
     */
    public void show(final BaseActivity activity, RepeatCondition previousCondition, DateInfo dueDate, boolean canEdit, DialogHelper.DialogClickListener clickListener) {
        // 规避一下
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dueDate.weekday.getNumber();
        this.canEdit = canEdit;
        this.dueDate = dueDate;
        // Seeds the interval map from the loaded condition so the label and a later save use its
        // stored interval; with no previous condition the working state from any earlier use is
        // kept.
        if (previousCondition != null) {
            condition.copyFromRepeatCondition(previousCondition);
            // sync interval count map
            intervalCounts.put(condition.getRepeatType(), condition.getIntervalCount());
        }
        // Only an end-by-count condition replaces endCount, so otherwise the default or last
        // picked count stays.
        if(condition.isRepeatEndCount()) {
            endCount = condition.getEndCounts();
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_repeat, null);
        dialogView = new ItemHolder(view);

        // set up dialog view
        dialogView.setOnCheckedChangeListenerById(R.id.dialog_repeat_switch, switchListener);
        dialogView.setOnClickListenerById(R.id.repeat_vip_lock, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gaEvent = "repeathour";
                if (condition.getRepeatType() == 5) {
                    gaEvent = "repeathour";
                } else if (condition.getRepeatType() == 1) {
                    gaEvent = "repeatday";
                } else if (condition.getRepeatType() == 2) {
                    gaEvent = "repeatweek";
                } else if (condition.getRepeatType() == 3) {
                    gaEvent = "repeatmonth";
                } else if (condition.getRepeatType() == 4) {
                    gaEvent = "repeatyear";
                } else {
                    gaEvent = "repeatnone";
                }

                // The pending-result flag stops repeated taps from launching the purchase screen
                // more than once.
                if (!activity.isResultPending()) {
                    activity.setResultPending(true);
                    BaseActivity.startVip(activity, gaEvent);
                }

            }
        });

        monthPopup = new PopupBuilder();
        dialogView.setOnClickListenerById(R.id.repeat_on_monthly, v -> {
            // 月度重复类型的，每次点击显示选项
            EventTracker.getInstance().logEvent("duedate_repeat_monthly_rpon_click");

            // 显示
            monthPopup.show(activity, R.layout.popup_layout_rv, v, (dialogView1 -> {
                // Month options: day of month (2) and week in month (3) are always listed; last
                // week (4) only when the due date falls in the month's last week, and last day (1)
                // only when it is the month's last day.
                if (dialogView1 != null) {
                    new SkinApplier(dialogView1).applySkin(dialogView1, "shape_rect_solid:dialog_corners:8");

                    RecyclerView rv = dialogView1.findViewById(R.id.popup_rv);
                    rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    PopupAdapter adapter = new PopupAdapter();
                    List<ItemSpan> datas = new ArrayList<>();
                    datas.add(new ItemSpan(2, dayLabel(activity, dueDate.dayOfMonth)));
                    datas.add(new ItemSpan(3, weekInMonthLabel(activity, dueDate)));
                    if (dueDate.hasLastWeek) {
                        datas.add(new ItemSpan(4, lastWeekLabel(activity, dueDate)));
                    }
                    if (dueDate.isLastDay) {
                        datas.add(new ItemSpan(1, R.string.month_last_day));
                        EventTracker.getInstance().logEvent("repeat_month_rpon_lastday_show");
                    }
                    adapter.setItems(datas);
                    adapter.setItemClickListener((itemSpan, position) -> onMonthTypeSelected(dueDate, activity, itemSpan, position));

                    rv.setAdapter(adapter);
                }
            }));
        });

        // All five end-type views share one listener made for this activity.
        dialogView.setOnClickListenerForIds(createEndTypeListener(activity), R.id.dialog_repeat_end_type_hour, R.id.dialog_repeat_end_type_day, R.id.dialog_repeat_end_type_week, R.id.dialog_repeat_end_type_month, R.id.dialog_repeat_end_type_year);
        dialogView.setOnClickListenerForIds(view1 -> {
            // show popup to choose interval
            onEveryClick(activity, view1);
        }, R.id.repeat_every_hour, R.id.repeat_every_daily, R.id.repeat_every_weekly, R.id.repeat_every_monthly, R.id.repeat_every_yearly);

        dialogView.setOnClickListenerForIds(repeatTypeListener, R.id.repeat_hour,  R.id.repeat_daily, R.id.repeat_weekly, R.id.repeat_monthly, R.id.repeat_yearly);

        // Parses the stored weekly string back into day orders; split drops the trailing empty
        // piece, so "1,3," gives "1" and "3".
        String repeatStr = condition.getRepeatWeeklyString();
        List<String> chosenWeekList = new ArrayList<>();
        if (!TextUtils.isEmpty(repeatStr)) {
            chosenWeekList = Arrays.asList(repeatStr.split(","));
        }

        RecyclerView weekRv = view.findViewById(R.id.repeat_on_weekly_rv);
        // Seven columns put all seven days in one row.
        weekRv.setLayoutManager(new GridLayoutManager(activity, 7 /* span count */));
        List<ItemSize> weekList = new ArrayList<>();
        // Each item pairs a position with a stored day order and starts checked when that order
        // was saved; the first cell holds order 7 and the rest orders 1 to 6.
        weekList.add(new ItemSize(1, 7, chosenWeekList.contains("7")));
        weekList.add(new ItemSize(2, 1, chosenWeekList.contains("1")));
        weekList.add(new ItemSize(3, 2, chosenWeekList.contains("2")));
        weekList.add(new ItemSize(4, 3, chosenWeekList.contains("3")));
        weekList.add(new ItemSize(5, 4, chosenWeekList.contains("4")));
        weekList.add(new ItemSize(6, 5, chosenWeekList.contains("5")));
        weekList.add(new ItemSize(7, 6, chosenWeekList.contains("6")));
        weekAdapter = new WeekCheckAdapter( activity);
        weekAdapter.setItemClickListener((checkBox, position) -> onWeekCheckChanged(checkBox, position));
        weekAdapter.setItems3(weekList);
        weekRv.setAdapter(weekAdapter);

        // show
        dialog = DialogHelper.showViewDialog(activity, view, R.id.dialog_repeat_cancel, R.id.dialog_repeat_confirm, clickListener);

        if (dialog != null) {
            // Sets the window animations to the NullAnimationDialog style.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.NullAnimationDialog);
            }
        }
        // These run after the dialog is created so the switch, visible block, labels and lock
        // match the loaded condition.
        updateRepeatViews(condition);
        updateMonthlyLabel(activity, condition);
        updateEndTypeLabels(activity, condition);
    }

}
