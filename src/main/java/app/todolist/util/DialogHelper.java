/*
 * Builds the app's dialogs: builder presets layered on one dimmed base builder, raw-view
 * AlertDialogs whose two button views are wired to a DialogClickListener, and ready-made dialogs
 * for battery and overlay settings, app settings, progress, task deletion, sharing and rating. The
 * view path runs showLayoutDialog to showViewDialog to createViewDialog, which shows the dialog
 * and then hooks the button ids to notifyPositive or notifyNegative. Several of these dialogs log
 * EventTracker events when shown and when a button is chosen. setupAdInterception adds a touch
 * filter to an ad container: it computes hit polygons once the ad view has a size and checks each
 * intercepted touch against them.
 */
package app.todolist.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.ItemHolder;
import app.analytics.EventTracker;
import app.dialog.CheckableItemAdapter;
import app.dialog.DialogItem;
import app.dialog.SingleChoiceAdapter;
import app.dialog.DialogHelper.DialogBuilder;
import app.dialog.DialogHelper.DialogBuilder.DialogListener;
import app.todolist.MainApplication;
import app.todolist.activity.BaseActivity;
import app.todolist.bean.TaskBean;
import app.todolist.bean.TaskManager;
import app.todolist.rating.FiveStarDialog;
import app.todolist.view.AdContainer;
import app.util.IntentHelper;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import mediation.ad.adapter.IAdMediationAdapter;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class DialogHelper {

    /**
     * Callback for dialogs from createViewDialog; notifyPositive and notifyNegative call
     * onChoiceMade and then onButtonClick with the same index, so a subclass can react in either.
     */
    public static class DialogClickListener {
        /**
         * 子类必须重写
         * @param dialog 当前弹窗
         * @param which 0 表示第二个按钮，1 表示第一个按钮
         */
        public void onButtonClick(AlertDialog dialog, int which) {
            // The base version throws, so a listener given to createViewDialog fails on its first
            // button press unless it overrides this method.
            throw new NullPointerException();
        }

        /**
         * No-op by default; it runs just before onButtonClick, with 1 for the positive view and 0
         * for the negative one.
         */
        public void onChoiceMade(int itemId) {

        }
    }

    /**
     * Every preset below starts from this builder, so they all share the 0.7 dim behind the
     * dialog.
     */
    public static DialogBuilder createBaseDialogBuilder(Activity act) {
        return app.dialog.DialogHelper.newBuilder(act)
                .setDimAmount(0.7f);
    }

    /**
     * 简单单选列表
     * @param act act
     * @return 弹窗构建器
     */
    public static DialogBuilder createSingleChoiceDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Pairs the recycler layout with the dialog_item_single row and its check text id, driven
        // by SingleChoiceAdapter.
        builder.setLayoutRes(R.layout.dialog_recyclerview)
                .setItemCheckRes(R.layout.dialog_item_single)
                .setItemTextRes(R.id.dialog_item_check)
                .setAdapter(new SingleChoiceAdapter());
        return builder;
    }

    /**
     * 简单列表
     * @param act act
     * @return 弹窗构建器
     */
    public static DialogBuilder createSimpleListDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Same as the single-choice preset but with the dialog_item_single2 row and no item text
        // id set.
        builder.setLayoutRes(R.layout.dialog_recyclerview)
                .setItemCheckRes(R.layout.dialog_item_single2)
                .setAdapter(new SingleChoiceAdapter());
        return builder;
    }

    public static DialogBuilder createMultiChoiceDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Pairs the dialog_item_multi row with CheckableItemAdapter rather than
        // SingleChoiceAdapter.
        builder.setLayoutRes(R.layout.dialog_recyclerview)
                .setItemCheckRes(R.layout.dialog_item_multi)
                .setItemTextRes(R.id.dialog_item_check)
                .setAdapter(new CheckableItemAdapter());
        return builder;
    }

    public static DialogBuilder createConfirmDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Sets the general confirm and cancel texts; callers such as showDeleteTaskDialog replace
        // them per dialog.
        builder.setLayoutRes(R.layout.dialog_general)
                .setConfirmTextRes(R.string.general_confirm)
                .setCancelTextRes(R.string.general_cancel);
        return builder;
    }

    public static DialogBuilder createProgressDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Uses the progress layout with setProgressChecked(true); showProgressDialog adds its
        // extra text on top.
        builder.setLayoutRes(R.layout.dialog_progress)
                .setProgressChecked(true);
        return builder;
    }

    public static DialogBuilder createTitleDialogBuilder(Activity act) {
        DialogBuilder builder = createBaseDialogBuilder(act);
        // Same button texts as the confirm preset but on the dialog_title_regular layout; the
        // share and ad-confirm prompts start from it.
        builder.setLayoutRes(R.layout.dialog_title_regular)
                .setConfirmTextRes(R.string.general_confirm)
                .setCancelTextRes(R.string.general_cancel);
        return builder;
    }

    /**
     * Returns the position of the first checked item, or -1 for an empty list or when nothing is
     * checked; checks [false, true, true] give 1.
     */
    public static int findSelectedIndex(List<DialogItem> data) {
        for (int i = 0; i < data.size(); i++) {
            DialogItem pd = data.get(i);
            boolean checked = pd.isChecked();
            if (checked) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取被选中的弹窗项
     * @param data 弹窗项列表
     * @return 被选中的弹窗项
     */
    public static DialogItem findSelectedItem(List<DialogItem> data) {
        // Same scan as findSelectedIndex but returns the item itself, or null when nothing is
        // checked.
        for (int i = 0; i < data.size(); i++) {
            DialogItem pd = data.get(i);
            boolean checked = pd.isChecked();
            if (checked) {
                return pd;
            }
        }
        return null;
    }

    public static void dismissDialogSafely(Activity activity, Dialog dialog) {
        try {
            // Dismisses only while the activity is neither finishing nor destroyed and the dialog
            // is showing; any exception from these calls is swallowed, so callers need no guard.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null
                    && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public static AlertDialog showViewDialog(Activity act, View rootView,
                                             int postBtnId, int negBtnId, final DialogClickListener listener) {
        return createViewDialog(act, rootView, postBtnId, negBtnId, false, listener);
    }

    public static AlertDialog createViewDialog(Activity act, View rootView,
                                               int postBtnId, int negBtnId, boolean center, final DialogClickListener listener) {
        try {
            // Builds, shows and returns a dialog around rootView; any exception during creation
            // makes the method return null, so callers must null-check.
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(rootView);
            final AlertDialog dialog = builder.create();
            // The dialog is shown before its window is adjusted, and the button ids are looked up
            // in rootView, so they must live in that view tree.
            dialog.show();
            // A zero id, or an id not found in rootView, leaves that button with no click handler.
            if (postBtnId != 0 && rootView.findViewById(postBtnId) != null) {
                rootView.findViewById(postBtnId).setOnClickListener(v -> notifyPositive(listener, dialog, v));
            }
            if (negBtnId != 0 && rootView.findViewById(negBtnId) != null) {
                rootView.findViewById(negBtnId).setOnClickListener(v -> notifyNegative(listener, dialog, v));
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background lets the layout draw its own shape, and
                // NullAnimationDialog replaces the window's enter and exit animation.
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setWindowAnimations(R.style.NullAnimationDialog);
                try {
                    WindowManager.LayoutParams para = window.getAttributes();
                    // Stretches the window to the full ScreenUtils width; failures while setting
                    // attributes are ignored and the dialog is still returned.
                    para.width = ScreenUtils.getScreenWidth();
                    // The center flag anchors the window at the bottom here and also, below, lets
                    // a touch outside cancel it; with false the window keeps its default gravity
                    // and ignores outside touches.
                    if (center) {
                        para.gravity = Gravity.BOTTOM;
                    }
                    window.setAttributes(para);
                    window.setDimAmount(0.7f);
                } catch (Exception e) {
                }
            }
            dialog.setCanceledOnTouchOutside(center);
            return dialog;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The positive view reports index 1 to both callbacks; a null listener makes the press do
     * nothing, and nothing here dismisses the dialog, so the listener has to.
     */
    public static void notifyPositive(DialogClickListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onChoiceMade(1);
            listener.onButtonClick(dialog, 1);
        }
    }

    /**
     * Mirror of notifyPositive with index 0.
     */
    public static void notifyNegative(DialogClickListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onChoiceMade(0);
            listener.onButtonClick(dialog, 0);
        }
    }

    public static AlertDialog showLayoutDialog(Activity act, int rootLayoutId,
                                               int postBtnId, int negBtnId, final DialogClickListener listener) {
        LayoutInflater factory = LayoutInflater.from(act);
        // Inflated with a null parent, so the root's layout_ attributes are dropped; the width
        // comes from the window set up in createViewDialog.
        View rootView = factory.inflate(rootLayoutId, null);
        return showViewDialog(act, rootView, postBtnId, negBtnId, listener);
    }

    public static AlertDialog showLayoutDialogWithOptions(Activity act, int rootLayoutId,
                                               int postBtnId, int negBtnId, boolean center, final DialogClickListener listener) {
        LayoutInflater factory = LayoutInflater.from(act);
        View rootView = factory.inflate(rootLayoutId, null);
        // Unlike showLayoutDialog, passes the center flag through, controlling bottom gravity and
        // cancel on outside touch.
        return createViewDialog(act, rootView, postBtnId, negBtnId, center, listener);
    }
    
    /**
     * 弹出电池优化/省电设置弹窗
     */
    public static AlertDialog showBatterySaveDialog(Activity act) {
        // Logged before the dialog is built, so it counts even when creation returns null.
        EventTracker.getInstance().logEvent("home_batterysave_ask_show");
        
        // dialog_later is wired as the positive view (which 1) and dialog_set_now as the negative
        // one (which 0), which is why which == 0 below means set now.
        AlertDialog dialog = DialogHelper.showLayoutDialog(act, R.layout.dialog_notice_auto_setting,
                R.id.dialog_later, R.id.dialog_set_now, new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int which) {
                // The dialog is dismissed first, for either choice.
                DialogHelper.dismissDialogSafely(act, dialog);
                if (which == 0) {
                    // Battery settings open only when the app is not already exempt, but the
                    // set-now event is logged either way.
                    if (!BaseActivity.isIgnoringBatteryOptimizations(act)) {
                        BaseActivity.openBatterySettings(act);
                    }
                    EventTracker.getInstance().logEvent("home_batterysave_ask_setnow");
                } else {
                    EventTracker.getInstance().logEvent("home_batterysave_ask_later");
                }
            }
        });
        if (dialog != null) {
            // The layout's dialog_delete_title view is reused, and its text is replaced with the
            // battery whitelist title once the dialog exists.
            TextView title = dialog.findViewById(R.id.dialog_delete_title);
            if (title != null) {
                title.setText(R.string.battery_whitelist_title);
            }
        }
        return dialog;
    }

    /**
     * 显示悬浮窗权限打开弹窗
     * @param act 宿主界面
     * @return 弹窗
     */
    public static AlertDialog showDrawOverDialog(Activity act) {
        // Same button wiring as the battery dialog: which 0 is set now and requests the overlay
        // permission, which 1 is later.
        return DialogHelper.showLayoutDialog(act, R.layout.dialog_notice_float,
                R.id.dialog_later, R.id.dialog_set_now, new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int which) {
                DialogHelper.dismissDialogSafely(act, dialog);
                if (which == 0) {
                    IntentHelper.requestOverlayPermission(act);
                    EventTracker.getInstance().logEvent("home_drawover_setnow");
                } else {
                    EventTracker.getInstance().logEvent("home_drawover_later");
                }
            }
        });
    }

    /**
     * 显示应用设置弹窗
     * @param act 当前界面
     * @param notice 对话框标题
     * @param msg 对话框信息
     * @param listener 事件监听器
     */
    public static void showAppSettingsDialog(Activity act, int notice, int msg, final DialogListener listener) {
        try {
            // Intent for this package's details page in system settings; it is checked with
            // resolveActivity before any dialog shows, and if nothing handles it, or building it
            // throws, only a toast with msg appears.
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", act.getPackageName(), null));
            if (act.getPackageManager().resolveActivity(i, 0) != null) {
                createConfirmDialogBuilder(act)
                        .setTitleRes(notice)
                        .setMessageRes(msg)
                        .setListener(new DialogListener() {
                            @Override
                            public void onButtonClicked(AlertDialog dialog, ItemHolder item, int which) {
                                // 点击是按钮
                                if (which == 0) {
                                    try {
                                        // The code treats which 0 as the confirming choice; an
                                        // error while starting the settings page is swallowed so
                                        // the caller's listener still runs.
                                        BaseActivity.startActivitySafe(act, i);
                                    } catch (Exception e) {
                                    }
                                }
                                // Forwarded for every choice, after any settings launch attempt.
                                if (listener != null) {
                                    listener.onButtonClicked(dialog, item, which);
                                }
                            }
                        })
                        .show();
            } else {
                ViewUtils.showToast(act, msg);
            }
        } catch (Exception e){
            ViewUtils.showToast(act, msg);
        }
    }

    /**
     * 显示进度弹窗
     * @param act 当前界面
     * @param itemString 附加信息
     * @return 弹窗
     */
    public static AlertDialog showProgressDialog(Activity act, String itemString) {
        // The extra text goes into the progress layout, and the dialog is returned so the caller
        // can dismiss it, for example with dismissDialogSafely.
        AlertDialog dialog = DialogHelper.createProgressDialogBuilder(act)
                .setExtraText(itemString)
                .show();
        return dialog;
    }

    /**
     * 显示带进度文字的弹窗
     * @param act 当前界面
     * @param tip 提示语
     * @return 弹窗
     */
    public static AlertDialog showPercentProgressDialog(Activity act, String tip) {
        try {
            LayoutInflater factory = LayoutInflater.from(act);
            View rootView = factory.inflate(R.layout.dialog_progress_percent, null);
            // Zero button ids and a null listener mean no clicks are wired, so this dialog closes
            // only when the caller dismisses it.
            AlertDialog dialog = DialogHelper.showViewDialog(act, rootView,0, 0, null);
            TextView progressTip = rootView.findViewById(R.id.progressTip);
            // A null or empty tip hides the tip view instead of leaving a blank line.
            if (!TextUtils.isEmpty(tip)) {
                progressTip.setText(tip);
            } else {
                progressTip.setVisibility(View.GONE);
            }
            if (dialog != null) {
                dialog.show();
                // Outside touches are disabled so the progress dialog cannot be tapped away.
                dialog.setCanceledOnTouchOutside(false);
            } else {
                // When the dialog could not be created, null is returned before any window work.
                return dialog;
            }
            try {
                // These attributes are applied to the host activity's window; failures here are
                // ignored and the dialog is still returned.
                Window window = act.getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = ScreenUtils.getScreenWidth();
                window.setAttributes(windowParams);
                window.setDimAmount(0.7f);
            } catch (Exception e) {
            }
            return dialog;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 向数组中添加界面的四个拐点
     *
     * @param corners 拐点数组
     * @param x 横向偏移
     * @param y 纵向偏移
     * @param childView 下级子界面
     */
    public static void addCornerPoints(List<PointF> corners, int x, int y, View childView) {
        // Delegates to fillCornerPoints, so the list is replaced rather than appended to.
        DialogHelper.fillCornerPoints(corners, x, y, childView);
    }

    /**
     * 填充四个拐点
     * @param corners 拐点数组
     * @param x 横向偏移
     * @param y 纵向偏移
     * @param childView 下级子界面
     */
    public static void fillCornerPoints(List<PointF> corners, int x, int y, View childView) {
        // Clearing first lets the size callback run again without piling up stale points.
        corners.clear();
        // Corners go top-left, top-right, bottom-right, bottom-left, an edge order a polygon test
        // can walk; a child at left 10, top 20, right 110, bottom 60 with offset (5, 100) gives
        // (15,120), (115,120), (115,160), (15,160).
        corners.add(new PointF(childView.getLeft() + x, childView.getTop() + y));
        corners.add(new PointF(childView.getRight() + x, childView.getTop() + y));
        corners.add(new PointF(childView.getRight() + x, childView.getBottom() + y));
        corners.add(new PointF(childView.getLeft() + x, childView.getBottom() + y));
    }

    /**
     * 在变现广告界面中，对特殊事件进行拦截处理
     * @param activity 当前界面
     * @param ad 广告对象
     * @param adContiner 广告容器
     * @param adView 广告界面
     * @param handleYesNo 点击CTA按钮时是否弹出确认弹窗
     */
    public static void setupAdInterception(final Activity activity, final IAdMediationAdapter ad, final View adContiner,
                                           final View adView, final boolean handleYesNo) {
        // Without an activity, container or ad view, no interception is installed.
        if (activity == null || adContiner == null || adView == null) {
            return;
        }

        // Each lookup may be null when the ad layout lacks that id.
        View ctaButton = adView.findViewById(R.id.ad_cta_btn);
        View clickable = null;
        ViewGroup coverLayout = adView.findViewById(R.id.cover_layout);
        View choiceGroup = adView.findViewById(R.id.ad_choices_container);
        View choiceGroupFan = adView.findViewById(R.id.ad_choices_container_fan);

        // Four hit polygons, filled by the size callback and read by the touch listener; both
        // closures share these same list objects.
        final List<PointF> ctaTouches = new ArrayList<>();
        final List<PointF> clickTouches = new ArrayList<>();
        final List<PointF> choiceTouches = new ArrayList<>();
        final List<PointF> choiceFanTouches = new ArrayList<>();

        if (coverLayout != null) {
            for (int i = 0; i < coverLayout.getChildCount(); i++) {
                View child = coverLayout.getChildAt(i);
            }
        }

        // 仅当广告源为Facebook或AdMob、且容器为AdContainer时进行拦截
        boolean useSimpleWay = (ad.getAdSource() == IAdMediationAdapter.AdSource.fb || ad.getAdSource() == IAdMediationAdapter.AdSource.admob);
        // The AdContainer cast further down depends on this instanceof check.
        useSimpleWay = useSimpleWay && (adContiner instanceof AdContainer);
        if (useSimpleWay) {
            // Bounds are read here, after adView has a size, because view positions are not set
            // before layout.
            ViewUtils.SizeCallback listener = new ViewUtils.SizeCallback() {
                @Override
                public void onSizeChanged(int width, int height) {
                    if (ctaButton != null) {
                        ViewParent parentView = ctaButton.getParent();
                        // The button's bounds are relative to its parent, so the parent's own left
                        // and top are added to move them one layout level up.
                        int offsetX = parentView instanceof ViewGroup ? ((ViewGroup) parentView).getLeft() : 0;
                        int offsetY = parentView instanceof ViewGroup ? ((ViewGroup) parentView).getTop() : 0;
                        addCornerPoints(ctaTouches, offsetX, offsetY, ctaButton);
                    }

                    if (clickable != null) {
                        ViewParent parentView = clickable.getParent();
                        int offsetX = parentView instanceof ViewGroup ? ((ViewGroup) parentView).getLeft() : 0;
                        int offsetY = parentView instanceof ViewGroup ? ((ViewGroup) parentView).getTop() : 0;
                        addCornerPoints(clickTouches, offsetX, offsetY, clickable);
                    }

                    // AdChoices corners are used without an offset, in their parent's coordinates.
                    addCornerPoints(choiceTouches, 0, 0, choiceGroup);
                    addCornerPoints(choiceFanTouches, 0, 0, choiceGroupFan);
                }
            };
            ViewUtils.waitForViewSize(adView, listener);

            ((AdContainer) adContiner).setInterceptActionListener(new AdContainer.TouchInterceptListener() {
                @Override
                public boolean onIntercept(float x, float y) {
                    // The CTA polygon is tested first, so a touch on the button never reaches the
                    // block-everything branch below.
                    PointF p = new PointF(x, y);
                    if (PolygonUtils.isPointInPolygon(ctaTouches, p)) {
                        // With handleYesNo the touch is consumed and a yes/no prompt shows, and
                        // only yes replays the click through performClick; without it, returning
                        // false lets the CTA take the touch normally.
                        if (handleYesNo) {
                            EventTracker.getInstance().logEvent("ad_intercept_show");
                            createTitleDialogBuilder(activity)
                                    .setTitleRes(R.string.dialog_ad_intercept)
                                    .setCancelTextRes(R.string.general_no)
                                    .setConfirmTextRes(R.string.general_yes)
                                    .setListener(new DialogListener() {
                                        @Override
                                        public void onButtonClicked(AlertDialog dialog, ItemHolder item, int which) {
                                            try {
                                                if (which == 0) {
                                                    EventTracker.getInstance().logEvent("ad_intercept_yes_click");
                                                    ctaButton.performClick();
                                                } else {
                                                    EventTracker.getInstance().logEvent("ad_intercept_no_click");
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    })
                                    .show();
                            return true;
                        }
                        return false;
                    }
                    // AdChoices区域不拦截，其余区域全部拦截
                    if (!PolygonUtils.isPointInPolygon(choiceTouches, p) && !PolygonUtils.isPointInPolygon(choiceFanTouches, p)) {
                        if (clickable != null) {
                            PolygonUtils.isPointInPolygon(clickTouches, new PointF(x, y));
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public static void showDeleteTaskDialog(final TaskBean task, Activity act, Runnable listener) {
        if (task == null) {
            return;
        }
        // Plain tasks keep the generic title and a 0 message resource; template is checked first,
        // so it wins when a task is both a template and a repeat task.
        int titleRes = R.string.task_delete_title;
        int descRes = 0;
        if (task.isTemplate()) {
            titleRes = R.string.task_tpl_delete_title;
            descRes = R.string.task_tpl_delete_desc;
        } else if (task.isRepeatTask()) {
            titleRes = R.string.delete_repeat_task_title;
            descRes = R.string.delete_repeat_task_desc;
        }

        createConfirmDialogBuilder(act)
                .setTitleRes(titleRes)
                .setMessageRes(descRes)
                .setConfirmTextRes(R.string.general_delete)
                .setCancelTextRes(R.string.general_cancel)
                .setListener(new DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder item, int which) {
                        if (which == 0) {
                            // The caller's runnable runs only after deleteTask returns, and only
                            // on the confirming choice.
                            TaskManager.getInstance().deleteTask(task);
                            if (listener != null) {
                                listener.run();
                            }
                            // These click events are logged for any task, not only repeat ones.
                            EventTracker.getInstance().logEvent("repeattask_delete_remind_delete_click");
                        } else {
                            EventTracker.getInstance().logEvent("repeattask_delete_remind_cancel_click");
                        }
                    }
                }).show();
        // The show event is logged only for repeat tasks, after show() has been called.
        if (task.isRepeatTask()) {
            EventTracker.getInstance().logEvent("repeattask_delete_remind_show");
        }
    }

    public static void showShareAppDialog(final Activity act) {
        // Only the confirm text changes; the cancel button keeps general_cancel from the title
        // preset.
        createTitleDialogBuilder(act)
                .setTitleRes(R.string.share_app_title)
                .setConfirmTextRes(R.string.general_share)
                .setListener(new DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder item, int which) {
                        // 点击分享
                        if (which == 0) {
                            ShareHelper.shareApp(act);
                            EventTracker.getInstance().logEvent("shareapp_popup_sharenow");
                        } else {
                            EventTracker.getInstance().logEvent("shareapp_popup_later");
                        }
                    }
                }).show();
        // Logged after show() returns, for every call.
        EventTracker.getInstance().logEvent("shareapp_popup_show");
    }

    public static void openRatingPage(Context act) {
        // Sends feedback through BaseActivity with an empty string; the one- to four-star handlers
        // below call it.
        BaseActivity.sendFeedback(act, "");
    }

    /**
     * 显示五星评分弹窗
     * @param act Activity
     * @param fromPage 发起来源界面
     */
    public static void showFiveStarDialog(final Activity act, final int fromPage) {
        // Defaults to the legacy layout.
        showFiveStarDialogWithMode(act, fromPage, false);
    }

    /**
     * 显示五星评分弹窗
     * @param act Activity
     * @param fromPage 发起来源界面
     * @param useModernDesign 弹窗样式选择
     */
    public static void showFiveStarDialogWithMode(final Activity act, final int fromPage, boolean useModernDesign) {
        // Stars one to four route to feedback, and only five stars opens the store listing for
        // this package. onRemindLater logs nothing.
        FiveStarDialog.RatingListener ratingListener = new FiveStarDialog.RatingListener() {
            @Override
            public void onShown() {
                EventTracker.getInstance().logEvent("fivestar_show");
            }

            @Override
            public void onRemindLater() {
            }

            @Override
            public void onClose() {
                EventTracker.getInstance().logEvent("fivestar_close_click");
            }

            @Override
            public void onOneStar() {
                // 1-star rating
                openRatingPage(act);
                EventTracker.getInstance().logEvent("fivestar_star_click_1");
            }

            @Override
            public void onTwoStars() {
                // 2-star rating
                openRatingPage(act);
                EventTracker.getInstance().logEvent("fivestar_star_click_2");
            }

            @Override
            public void onThreeStars() {
                // 3-star rating
                openRatingPage(act);
                EventTracker.getInstance().logEvent("fivestar_star_click_3");
            }

            @Override
            public void onFourStars() {
                // 4-star rating
                openRatingPage(act);
                EventTracker.getInstance().logEvent("fivestar_star_click_4");
            }

            @Override
            public void onFiveStars() {
                // 5-star rating
                ShareHelper.openInStore(act, MainApplication.getInstance().getPackageName());
                EventTracker.getInstance().logEvent("fivestar_star_click_5");
            }
        };

        // True uses FiveStarDialog.show and false uses showLegacy; both get the same fromPage and
        // listener.
        if (useModernDesign) {
            FiveStarDialog.INSTANCE.show(act, fromPage, ratingListener);
        } else {
            FiveStarDialog.INSTANCE.showLegacy(act, fromPage, ratingListener);
        }
    }
}
