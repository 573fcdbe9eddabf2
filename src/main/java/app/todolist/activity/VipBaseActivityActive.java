/*
 * A promotional VIP purchase screen for a time-limited offer tied to the key from getVipKey().
 * onCreate counts each show. onResume starts a one-second RepeatTimer only when the offer time is
 * valid and a countdown is visible; each tick posts refreshRunnable, which re-runs updateStayViews
 * to switch between a countdown, a days-left label and a date range, on the page and on the
 * retention dialog. resetPrices walks the cached subscription and in-app product details and sends
 * each matching SKU's price to an update method, which shows it in a VipPriceView or falls back to
 * a plain text view. Without any purchase, the first back press opens a retention dialog and the
 * second one leaves.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.adapter2.VipStayAdapter;
import app.todolist.billing.AppSkuDetails;
import app.todolist.manager.VipActiveManager;
import app.todolist.view.VipPriceView;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.gyf.immersionbar.BarHide;

import app.model.GridCell;

import app.todolist.util.ViewUtils;
import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;

import audio.RepeatTimer;

import app.todolist.util.DateUtils;
import app.dialog.DialogHelper.DialogBuilder.DialogListener;
import app.billing.BillingProducts;
import app.util.AppLog;
import app.util.StringUtils;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply getVipKey, and it keys every event name, the show counter, the stored start
 * time and the start and end times read from VipActiveManager.
 */
public abstract class VipBaseActivityActive extends VipBaseActivity {

    public int sizeDp = 40;
    public boolean dialogShowing = false;

    /**
     * These are a second set of price views, looked up in bindPriceViews; each may be null when
     * the layout lacks its id, so the update methods check before using them.
     */
    public VipPriceView monthPriceView2;
    public VipPriceView yearPriceView2;
    public VipPriceView oneTimePriceView2;

    /**
     * Ticks every 1000 ms from onResume until onStop, or until getCountdownText reaches zero and
     * stops it.
     */
    public final RepeatTimer ticker = new RepeatTimer(1000L);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Debounces refreshes: any pending refreshRunnable is removed before a new one is posted 100
     * ms later on the main looper, so at most one refresh waits at a time. refreshRunnable is read
     * only when this runs, after construction has set that final field.
     */
    public final Runnable tickRunnable = () -> {
        try {
            handler.removeCallbacks(this.refreshRunnable);
            handler.postDelayed(this.refreshRunnable, 100L);
        } catch (Exception ignore) {
        }
    };
    /**
     * Set in resetPrices when the year SKU is found; setupStayDialog reads its free-trial period
     * to pick the confirm button label.
     */
    public AppSkuDetails yearSkuDetails;
    /**
     * Holds the dialog returned by showBackDialog; updateStayViews and getCountdownText write into
     * it only while it is showing.
     */
    public AlertDialog stayDialog;
    /**
     * Set on the first back press without a purchase, so the next press falls through to the
     * normal back handling.
     */
    public boolean backPressedOnce;

    @Override
    public String getSourceType() {
        return getVipKey();
    }

    @Override
    public void handleBackPressed(SkinToolbar toolbar) {
        onBackPressed();
    }

    /**
     * This key is shared by the preferences, VipActiveManager and the suffix of every event name
     * logged here.
     */
    public abstract String getVipKey();

    @Override
    public boolean shouldHideNavigation() {
        return true;
    }

    @Override
    public BarHide getBarHide() {
        return BarHide.FLAG_HIDE_NAVIGATION_BAR;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close button goes through onClick to onBackPressed, so it can also open the
        // retention dialog.
        pageLayer.setOnClickListenerForIds(this, R.id.vip_active_close);

        TextView off_text = findViewById(R.id.off_text);
        styleOffText(off_text);

        // Raises a per-key counter of how many times this screen has been created.
        long local = PreferenceStore.getVsTimeShowCount(getVipKey());
        PreferenceStore.setVsTimeShowCount(getVipKey(), local + 1);
    }

    public void styleOffText(TextView off_text) {
        // Subclasses can override styleOffText to style the discount label another way.
        VipBaseActivity.showDiscountText(this, off_text, 42, 50);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are computed before the test, so updateStayViews always refreshes the views
        // even when the offer time is no longer valid.
        boolean isVipActiveTimeValid = isVipActiveTimeValid(getVipKey());
        boolean stayViews = updateStayViews();
        if (isVipActiveTimeValid && stayViews) {
            // Ticking starts only while a countdown string is shown; the days-left and date-range
            // states stay fixed until the next resume.
            ticker.start(new RepeatTimer.TickTarget(tickRunnable));
        }

    }

    /**
     * This is the target of refreshRunnable; the boolean that updateStayViews returns is ignored
     * here.
     */
    private void refreshStatus() {
        updateStayViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops ticks while the screen is hidden; onResume starts them again if the countdown
        // still shows.
        ticker.stop();
    }

    /**
     * Returns the whole days left, rounded up, when the end time is in the future and no further
     * away than getWindowMillis; otherwise it returns -1. Example: 36 hours left is 129,600,000
     * ms, and 129,600,000 / 86,400,000 = 1.5, which ceil turns into 2.
     */
    public int getDaysLeft(){
        long now = System.currentTimeMillis();
        long end = getEndTime();
        long delta = end - now;
        if (now < end && delta <= getWindowMillis()) {
            return (int) Math.ceil(delta / 86400000.0);
        }
        return -1;
    }


    @Override
    public void onClick(View view) {
        if (pageLayer.isSameView(view, R.id.vip_active_close)) {
            onBackPressed();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Users who already own any product leave at once, with no retention dialog.
        if (!BillingProducts.hasAnyPurchase()) {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            // If no dialog comes back, the screen closes on this same press.
            stayDialog = showBackDialog(this);
            if (stayDialog != null) {
                // When showBackDialog refreshed the views, stayDialog had not been assigned yet,
                // so this second call is the one that fills the new dialog's time and date views.
                updateStayViews();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds and shows the retention dialog from getLayoutId and logs a show event when the
     * builder returns a dialog. The key listener consumes the back key, so pressing back inside
     * the dialog only logs an event and does not dismiss it.
     */
    public AlertDialog showBackDialog(Activity activity) {
        AlertDialog dialog = DialogHelper.createBaseDialogBuilder(this)
                .setLayoutRes(getLayoutId())
                .setCancelable(true)
                .setOnKeyListener((dialog1, keyCode, event) -> onDialogKey(dialog1, keyCode, event))
                .setListener(new DialogListener() {

                    @Override
                    public void onShow(AlertDialog dialog, ItemHolder holder) {
                        super.onShow(dialog, holder);

                        setupStayDialog(activity, dialog, holder);

                    }

                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder holder, int position) {
                        // Position 0 buys the year SKU with the same flag as onContinueClick; any
                        // other position only logs a close event.
                        if (position == 0) {
                            purchaseSku(getYearSku(), false);
                            EventTracker.getInstance()
                                    .logEvent("vip_back_dialog_bt_" + getVipKey());
                        } else {
                            EventTracker.getInstance()
                                    .logEvent("vip_back_dialog_close_" + getVipKey());
                        }
                    }

                })
                .show();
        if (dialog != null) {
            EventTracker.getInstance().logEvent("vip_back_dialog_show_" + getVipKey());
        }
        // Called from onBackPressed, this runs before stayDialog is assigned, so it refreshes only
        // the page views.
        updateStayViews();
        return dialog;
    }

    /**
     * Swaps the dialog's feature list for a grid of eight feature cells, with six columns on large
     * screens and four otherwise. Any exception is swallowed, so the dialog keeps whatever was set
     * up before the failure.
     */
    public void setupStayDialog(Activity activity, AlertDialog dialog, ItemHolder holder) {
        try {
            holder.setTextResById(R.id.dialog_title, R.string.dialog_vip_stay_title_loyal);
            holder.setVisibleById(R.id.dialog_vip_feature_list, false);
            holder.setVisibleById(R.id.dialog_vip_stay_feature, true);
            RecyclerView priceRecyclerView = dialog.findViewById(R.id.dialog_vip_stay_feature);
            if (priceRecyclerView != null) {
                int spanCount = ViewUtils.isLargeScreen(activity) ? 6 : 4;
                priceRecyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false));

                List<GridCell> cells = new ArrayList<>();
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_theme, R.string.vip_item_themes));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_reminder, R.string.vip_item_reminder));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_repeat, R.string.vip_item_repeat));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_attachment, R.string.vip_item_attachment));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_widget, R.string.vip_item_widget));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_record, R.string.vip_item_record));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_backup, R.string.vip_item_backup));
                cells.add(new GridCell(2, R.drawable.vip_stay_feature_removead, R.string.vip_text_ad));
                BaseListAdapter<GridCell> adapter = new VipStayAdapter(false);
                adapter.setItems(cells);
                priceRecyclerView.setAdapter(adapter);
            }

            // With no cached year details or an empty free-trial period, the confirm button reads
            // upgrade now; otherwise it gets the free-trial label.
            if (yearSkuDetails == null || StringUtils.isEmpty(yearSkuDetails.getFreeTrialPeriod())) {
                holder.setTextResById(R.id.dialog_confirm, R.string.general_upgrade_now);
            } else {
                holder.setTextResById(R.id.dialog_confirm, R.string.vip_free_title);
            }

            holder.setTextResById(R.id.dialog_vip_free_desc, R.string.vip_cancel_tip);

            Window window = dialog.getWindow();
            // Dims the content behind the dialog to 85%.
            window.setDimAmount(0.85f);
        } catch (Exception e) {
        }
    }


    @Override
    public void onEventSync() {
        // Reloads every price on a sync event; any exception while binding is ignored.
        try {
            resetPrices();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void trackContinue(String purchaseItem, boolean isFreeTrial) {
        // Logs the base event plus a key-specific one.
        super.trackContinue(purchaseItem, isFreeTrial);
        EventTracker.getInstance().logEvent("vip_continue_" + getVipKey());
    }

    @Override
    public void trackShow() {
        super.trackShow();
        EventTracker.getInstance().logEvent("vip_show_" + getVipKey());
    }

    @Override
    public void trackRestoreClick() {
        // Super is not called here, so only the key-specific restore event is logged.
        EventTracker.getInstance().logEvent("vip_restore_" + getVipKey());
    }

    @Override
    public void updatePlanBorders(int currentSelectedPlan) {
        super.updatePlanBorders(currentSelectedPlan);
        pageLayer.setVisibleById(R.id.vip_year_border1, currentSelectedPlan == 1);
        pageLayer.setVisibleById(R.id.vip_month_border1, currentSelectedPlan == 2);
        pageLayer.setVisibleById(R.id.vip_onetime_border1, currentSelectedPlan == 3);

    }

    /**
     * showBackDialog inflates this layout; subclasses can override it to use a different dialog
     * layout.
     */
    public int getLayoutId() {
        return R.layout.dialog_vip_stay_active;
    }

    @Override
    public void bindPriceViews() {
        // Runs after the base binding and adds the second set of price views.
        super.bindPriceViews();
        monthPriceView2 = findViewById(R.id.vip_month_price_view1);
        yearPriceView2 = findViewById(R.id.vip_year_price_view1);
        oneTimePriceView2 = findViewById(R.id.vip_onetime_price_view1);
    }

    @Override
    public void updateMonthPrice(String priceText) {
        super.updateMonthPrice(priceText);
        // There are three outcomes. A non-empty price the VipPriceView accepts shows that view. A
        // price it rejects, or a missing view, falls back to the plain text view, which is marked
        // activated. A null or empty price hides the price view and clears the activation.
        if (priceText != null && priceText.length() > 0) {
            if (monthPriceView2 != null && monthPriceView2.setPrice(priceText)) {
                pageLayer.setViewShown(monthPriceView2, true);
                pageLayer.setActivatedById(R.id.vip_month_price1, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_month_price1, true);
                pageLayer.setViewShown(monthPriceView2, false);
                pageLayer.bindTextById(R.id.vip_month_price1, priceText);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_month_price1, false);
            pageLayer.setViewShown(monthPriceView2, false);
        }
        // The progress indicator stays visible until a non-empty price arrives.
        pageLayer.setVisibleById(R.id.vip_month_price_progress1, StringUtils.isEmpty(priceText));
    }

    @Override
    public void updateYearPrice(String priceText) {
        super.updateYearPrice(priceText);

        // Same cases as updateMonthPrice, but the plain text view is shown or hidden instead of
        // activated. In the fallback branch the base-class yearPrice is set to a single space.
        if (priceText != null && priceText.length() > 0) {
            yearPrice = priceText;
            if (yearPriceView2 != null && yearPriceView2.setPrice(priceText)) {
                yearPriceView2.setVisibility(View.VISIBLE);
                pageLayer.setViewShown(yearPriceView2, true);
                pageLayer.setVisibleById(R.id.vip_year_price1, false);
            } else {
                yearPrice = " ";
                pageLayer.setVisibleById(R.id.vip_year_price1, true);
                pageLayer.setViewShown(yearPriceView2, false);
                pageLayer.bindTextById(R.id.vip_year_price1, priceText);
            }
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price1, false);
            pageLayer.setViewShown(yearPriceView2, false);
        }
        pageLayer.setVisibleById(R.id.vip_year_price_progress1, StringUtils.isEmpty(priceText));
    }

    @Override
    public void updateOneTimePrice(String priceText) {
        super.updateOneTimePrice(priceText);
        // Same three cases as updateMonthPrice, except that the VipPriceView is deactivated rather
        // than hidden in the fallback and empty cases.
        if (priceText != null && priceText.length() > 0) {
            if (oneTimePriceView2 != null && oneTimePriceView2.setPrice(priceText)) {
                pageLayer.setViewShown(oneTimePriceView2, true);
                pageLayer.setActivatedById(R.id.vip_onetime_price1, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_onetime_price1, true);
                pageLayer.setActivated(oneTimePriceView2, false);
                pageLayer.bindTextById(R.id.vip_onetime_price1, priceText);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_onetime_price1, false);
            pageLayer.setActivated(oneTimePriceView2, false);
        }
        pageLayer.setVisibleById(R.id.vip_onetime_price_progress1, StringUtils.isEmpty(priceText));
    }

    @Override
    public void updateYearOldPrice(String priceText) {
        super.updateYearOldPrice(priceText);
        // Strikes through the whole string to show the crossed-out list price; a null or empty
        // price hides the label.
        if (priceText != null && priceText.length() > 0) {
            SpannableString text = new SpannableString(priceText);
            text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_year_price_old1, text);
            pageLayer.setVisibleById(R.id.vip_year_price_old1, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price_old1, false);
        }
    }

    @Override
    public void updateOneTimeOldPrice(String priceText) {
        super.updateOneTimeOldPrice(priceText);
        if (priceText != null && priceText.length() > 0) {
            SpannableString text = new SpannableString(priceText);
            text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_onetime_price_old1, text);
            pageLayer.setVisibleById(R.id.vip_onetime_price_old1, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_onetime_price_old1, false);
        }
    }

    /**
     * Subclasses may override these SKUs; resetPrices and the click handlers compare against what
     * they return.
     */
    public String getYearSku() {
        return "year_sub_special_r0";
    }

    public String getLifetimeSku() {
        return "lifetime.purchase.special.r0";
    }


    @Override
    public void resetPrices() {
        super.resetPrices();
        // Matches each cached subscription by SKU. The monthly one feeds the month price, the
        // full-price yearly one feeds the struck-through old price, and the one matching
        // getYearSku feeds the live year price and the continue button. Unmatched SKUs are
        // ignored, and a null list is skipped.
        List<AppSkuDetails> subsList = BillingProducts.loadSubsDetails();
        if (subsList != null) {
            for (AppSkuDetails details : subsList) {
                String sku = details.getSku();
                String priceText = details.getPrice();
                // A null or empty price becomes "" so the update methods take their hide branch;
                // any other price is trimmed of surrounding whitespace.
                if (StringUtils.isEmpty(priceText)) {
                    priceText = "";
                } else {
                    priceText = priceText.trim();
                }
                if ("monthly_20210416".equals(sku)) {
                    updateMonthPrice(priceText);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    updateYearOldPrice(priceText);
                } else if (getYearSku().equals(sku)) {
                    // Saved before the views update, so setupStayDialog can later read the
                    // free-trial period.
                    yearSkuDetails = details;
                    updateYearPrice(priceText);
                    updateContinueButton(details);
                }
            }
        }

        // In-app products: the full-price one feeds the struck-through one-time price, and the one
        // matching getLifetimeSku feeds the live one-time price.
        List<AppSkuDetails> inappList = BillingProducts.loadInappDetails();
        if (inappList != null) {
            for (AppSkuDetails details : inappList) {
                String sku = details.getSku();
                String priceText = details.getPrice();
                if (StringUtils.isEmpty(priceText)) {
                    priceText = "";
                } else {
                    priceText = priceText.trim();
                }
                if ("permannent_fullprice_show".equals(sku)) {
                    updateOneTimeOldPrice(priceText);
                } else if (getLifetimeSku().equals(sku)) {
                    updateOneTimePrice(priceText);
                }
            }
        }
    }

    @Override
    public void setRecommendText(String recommendText) {
        super.setRecommendText(recommendText);
        // The null check covers calls made before the page layer exists.
        if (pageLayer != null) {
            pageLayer.bindTextById(R.id.vip_recommend_text1, recommendText);
        }
    }

    @Override
    public boolean allowsFreeTrial() {
        return false;
    }

    @Override
    public void onYearClick() {
        // The plan cards pass true to purchaseSku, while the continue button and the dialog pass
        // false; the base class decides what the flag means.
        purchaseSku(getYearSku(), true);
    }

    @Override
    public void onMonthClick() {
        purchaseSku("monthly_20210623", true);
    }

    @Override
    public void onOneTimeClick() {
        purchaseSku(getLifetimeSku(), true);
    }

    @Override
    public void onContinueClick() {
        purchaseSku(getYearSku(), false);
    }

    @Override
    public void onPurchaseSuccess(String productItem) {
        super.onPurchaseSuccess(productItem);
        EventTracker.getInstance().logEvent("vip_success_" + getVipKey());
    }

    /**
     * Consuming the back key keeps the dialog open and only logs an event; other keys fall through
     * to the default handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventTracker.getInstance().logEvent("vip_back_dialog_back_" + getVipKey());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Declared here but used by tickRunnable; both are final fields set when the object is built.
     */
    public final Runnable refreshRunnable = this::refreshStatus;

    public long getStartTime(){
        return VipActiveManager.getStartTime(getVipKey());
    }
    public long getEndTime(){
        return VipActiveManager.getEndTime(getVipKey());
    }

    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000. getDaysLeft gives a day count only
     * inside this window.
     */
    public long getWindowMillis(){
        return 7 * 86400000L;
    }

    /**
     * Formats the start and end times with getDatePattern and joins them as "start - end".
     */
    public String getDateRangeText() {
        StringBuilder text = new StringBuilder();

        String start = DateUtils.formatDate(getStartTime(), getDatePattern());
        String end = DateUtils.formatDate(getEndTime(), getDatePattern());

        text.append(start);
        text.append(" - ");
        text.append(end);

        return text.toString();
    }


    // Returns the countdown text while less than a day is left, otherwise an empty string
    public String getCountdownText() {
        // A positive stored start time is the gate. Without one, zeros are written to the page but
        // "" is returned, so updateStayViews treats it as no countdown.
        try {
            long startTime = PreferenceStore.getVsTime(getVipKey());
            if (startTime > 0) {
                long leftTime = getEndTime() - System.currentTimeMillis();
                AppLog.logToListener("VipActiveTag", "updateCountTime", "leftTime = " + leftTime);
                // Once the offer has expired, zeros are shown and returned and the ticker stops;
                // the non-empty string still counts as a visible countdown.
                if (leftTime <= 0) {
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    String time = String.format(Locale.getDefault(), "%02d : %02d : %02d ", hours, minutes, seconds);
                    setCountdownText(time, 0L, 0L, 0L);
                    ticker.stop();
                    return time;
                } else if (leftTime < 86400000L) {
                    long second = leftTime / 1000;
                    long seconds_str = second % 60;
                    long minutes_str = second / 60 % 60;
                    // In this branch fewer than 86,400 seconds remain, so the hour is below 24 and
                    // the % 60 leaves it unchanged.
                    long hour = second / 3600 % 60;
                    String time = String.format(Locale.getDefault(), "%02d : %02d : %02d ", hour, minutes_str, seconds_str);
                    setCountdownText(time, hour, minutes_str, seconds_str);
                    // Also writes the dialog's time view directly; updateStayViews later writes
                    // the same text there.
                    if (stayDialog != null && stayDialog.isShowing()) {
                        TextView textView = stayDialog.findViewById(R.id.dialog_vip_stay_time);
                        if (textView != null) {
                            textView.setText(time);
                        }
                    }
                    return time;
                }
            } else {
                long hours = 0;
                long minutes = 0;
                long seconds = 0;
                String time = String.format(Locale.getDefault(), "%02d : %02d : %02d ", hours, minutes, seconds);
                setCountdownText(time, 0L, 0L, 0L);
            }
        } catch (Exception ignore) {
        }

        return "";
    }

    // subclass can override
    public void setCountdownText(String time, long hour, long minutes, long seconds) {
        if (pageLayer != null) {
            pageLayer.bindTextById(R.id.vip_time, time);
        }
    }

    public String getDatePattern() {
        // Month and day; getDateRangeText uses this pattern, and subclasses may override it.
        return "MM.dd";
    }


    /**
     * Returns quietly when the page layer or the view is missing.
     */
    public void setNumberText(int textViewId, long number) {
        TextView textView = pageLayer != null ? (TextView) pageLayer.findView(textViewId) : null;
        if (textView == null) {
            return;
        }

        Object objectTime = textView.getTag(R.id.vip_time);
        long lastTime = -1;
        if (objectTime instanceof Long) {
            lastTime = (Long) objectTime;
        }

        if (lastTime != number) {
            textView.setText(String.format(Locale.getDefault(), "%d", number));
            textView.setTag(number);
        }

    }
    /**
     * Picks one of three displays: the countdown when getCountdownText returns text, a days-left
     * label when getDaysLeft is not -1, and otherwise the date range. It returns whether the
     * countdown is shown, which onResume uses to decide whether to tick.
     */
    public boolean updateStayViews() {
        String countdownText = getCountdownText();
        boolean show = !StringUtils.isEmpty(countdownText);
        String dateText = getDateRangeText();
        if (pageLayer != null) {
            if (show) {
                pageLayer.setVisibleById(R.id.vip_time, true);
                pageLayer.setVisibleById(R.id.vip_active_date, false);
            } else {

                if (getDaysLeft() != -1) {
                    pageLayer.setVisibleById(R.id.vip_time, true);
                    pageLayer.setVisibleById(R.id.vip_active_date, false);
                    // Example: 2 or more days left uses the plural string, and 1 uses the singular
                    // one.
                    long daysLeft = getDaysLeft();
                    if (daysLeft > 1) {
                        pageLayer.bindTextById(R.id.vip_time, getString(R.string.days_left, daysLeft));
                    } else {
                        pageLayer.bindTextById(R.id.vip_time, getString(R.string.day_left, daysLeft));
                    }
                } else {
                    pageLayer.setVisibleById(R.id.vip_time, false);
                    pageLayer.setVisibleById(R.id.vip_active_date, true);
                    pageLayer.bindTextById(R.id.vip_active_date, dateText);
                }
            }

            // This hook runs on every refresh while the page layer exists, not only when the
            // countdown flag changes.
            onStayStateChanged(show);
        }

        // The dialog shows exactly one of its time and date views, following the countdown flag;
        // it has no days-left state.
        if (stayDialog != null && stayDialog.isShowing()) {
            TextView timeView = stayDialog.findViewById(R.id.dialog_vip_stay_time);
            TextView dateView = stayDialog.findViewById(R.id.dialog_vip_stay_date);
            ViewUtils.setTextSafe(timeView, countdownText);
            ViewUtils.setTextSafe(dateView, dateText);
            ViewUtils.setVisibleOrGone(timeView, show);
            ViewUtils.setVisibleOrGone(dateView, !show);
        }
        return show;
    }

    public void onStayStateChanged(boolean showCountdown) {
    }

    @Override
    public void loadContinueIcon(ImageView iconView) {
        if (iconView != null) {
            // The animated icon is not set on API 21 and 22, so the view keeps whatever image it
            // already had.
            if (Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT != 22) {
                iconView.setImageResource(R.drawable.vip_continue_icon_anim);
            }
        }
    }

    @Override
    public void refreshContinueIcon(ImageView iconView) {
        // Paired with releaseContinueIcon: this one shows the icon and runs its animation, the
        // other hides it and stops it.
        if (iconView != null) {
            ViewUtils.setVisibilityIfChanged(iconView, View.VISIBLE);
            ViewUtils.setAnimationRunning(iconView, true);
        }
    }

    @Override
    public void releaseContinueIcon(ImageView iconView) {
        if (iconView != null) {
            ViewUtils.setVisibilityIfChanged(iconView, View.GONE);
            ViewUtils.setAnimationRunning(iconView, false);
        }
    }
}
