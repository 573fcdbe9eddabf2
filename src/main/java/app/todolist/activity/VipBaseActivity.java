/*
 * Builds the shared base for the subscription purchase screens. onCreate reads the entry source
 * from the intent, inflates the subclass layout, binds the price views and connects a
 * BillingManager that reports back through the PurchaseCallback methods. Each price is shown
 * twice, in a primary set of views and a second set whose ids end in 1, and every update method
 * writes both sets the same way. onResume clears the prices, and onEventSync does the same, so the
 * price rows return to their loading state. Showing, continuing and purchasing are each logged
 * with a descriptor built from shared preference counters.
 */
package app.todolist.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventTracker;
import app.model.GridCell;
import app.billing.BillingManager;
import app.billing.BillingProducts;
import app.skin.SkinUtils;
import app.todolist.MainApplication;
import app.todolist.adapter2.VipFeatureAdapter;
import app.todolist.billing.AppSkuDetails;
import app.todolist.editor.span.ItalicSpan;
import app.todolist.util.PreferenceStore;
import utils.LocaleUtils;
import app.todolist.utils.text.TextSizeSpan;
import app.todolist.view.VipPriceView;
import app.util.ScreenUtils;
import app.util.StringUtils;

import purchase.PurchaseCallback;

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public abstract class VipBaseActivity extends BaseActivity implements PurchaseCallback, View.OnClickListener {

    /**
     * Last year price given to updateYearPrice; updateYearPrice sets it to a single space when the
     * custom price view rejects the text.
     */
    public String yearPrice;

    /**
     * Read from the intent extra vip_loyal_index in onCreate, defaulting to 0.
     */
    public int loyalIndex = 0;
    public boolean isFlagSet = false;
    public int counter = 0;
    /**
     * Custom price views for the primary set; findViewById leaves them null when the layout lacks
     * those ids, and the update methods check for null before calling setPrice.
     */
    public VipPriceView monthPriceView;
    public VipPriceView yearPriceView;
    public VipPriceView oneTimePriceView;
    /**
     * Second copies of the three price views, filled with the same price as their primary
     * counterparts.
     */
    public VipPriceView secondMonthPriceView;
    public VipPriceView secondYearPriceView;
    public VipPriceView secondOneTimePriceView;
    /**
     * Created in onCreate with this activity as its listener; onDestroy detaches the listener.
     */
    public BillingManager billing;

    public TextView continueButton;
    public ImageView continueIcon;

    /**
     * Entry context from the intent extras vip_from, vip_from_data and vip_from_suffix; they pick
     * the banner start page and are passed to every analytics call.
     */
    public String fromSource, fromData, fromSuffix;

    /**
     * Shorthand for showDiscountTextStyled with italic on and lowercase off.
     */
    public static void showDiscountText(Context context, TextView textView, int fontSizeDp, int percent) {
        showDiscountTextStyled(context, textView, fontSizeDp, percent, true, false);
    }

    public static void showDiscountTextCase(Context context, TextView textView, int fontSizeDp, int percent, boolean lowercase) {
        showDiscountTextStyled(context, textView, fontSizeDp, percent, true, lowercase);
    }

    /**
     * Uses the vip_special_off_desc string plus a trailing space as the format template, then
     * styles the number part through applyDiscountText.
     */
    public static void showDiscountTextStyled(Context context, TextView textView, int fontSizeDp, int percent, boolean italic, boolean lowercase) {
        String baseStrokeText = context.getString(R.string.vip_special_off_desc)
                + " ";
        applyDiscountText(textView, baseStrokeText, fontSizeDp, percent, italic, lowercase);
    }

    /**
     * Formats percent into baseText and resizes and italicises the number together with any
     * percent sign next to it. When baseText has no %d, the text view is left unchanged.
     */
    public static void applyDiscountText(TextView textView, String baseText, int fontSizeDp, int percent, boolean italic, boolean lowercase) {
        String language = LocaleUtils.getAppLanguage();
        // Chinese locales show the discount in tenths of the remaining price
        int displayPercent = "zh_cn".equalsIgnoreCase(language) || "zh".equalsIgnoreCase(language) || "zh_hk".equalsIgnoreCase(language) || "zh_tw".equalsIgnoreCase(language) ? ((100 - percent) / 10) : percent;
        try {
            // Span offsets come from the raw template: the two-character %d becomes one digit when
            // the value is below 10 and two digits otherwise.
            int startIndex = baseText.indexOf("%d");
            if (startIndex != -1) {
                int length = (displayPercent < 10) ? 1 : 2;
                int endIndex = startIndex + length;
                int startIndexPercent = startIndex;
                // A percent sign just before the placeholder (ASCII, Arabic or full-width) is
                // pulled into the span by moving its start back one character.
                if (startIndexPercent > 0 && (baseText.charAt(startIndexPercent - 1) == '%' || baseText.charAt(startIndexPercent - 1) == '٪' || baseText.charAt(startIndexPercent - 1) == '％')) {
                    startIndexPercent--;
                }
                // Example with template "%d%% off " and value 30: startIndex 0 and endIndex 2, the
                // character at index 3 is '%', so endIndex becomes 3 and the span covers "30%" in
                // the formatted "30% off ".
                if (endIndex + 1 < baseText.length() && (baseText.charAt(endIndex + 1) == '%' || baseText.charAt(endIndex + 1) == '٪' || baseText.charAt(endIndex + 1) == '％')) {
                    endIndex++;
                }
                if (endIndex + 1 < baseText.length() && (baseText.charAt(endIndex + 1) == '%' || baseText.charAt(endIndex + 1) == '٪' || baseText.charAt(endIndex + 1) == '％')) {
                    endIndex++;
                }

                // Uses the device locale so the digits match the user's number format.
                String rawText = String.format(Locale.getDefault(), baseText, displayPercent);
                if (lowercase) {
                    rawText = rawText.toLowerCase();
                }
                SpannableString span = new SpannableString(rawText);

                // A non-positive size skips the size span, so only italics (if requested) are
                // applied.
                if (fontSizeDp > 0) {
                    int sizeAbsPx = ScreenUtils.dpToPxRounded(fontSizeDp);
                    span.setSpan(new TextSizeSpan(sizeAbsPx), startIndexPercent, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (italic) {
                    span.setSpan(new ItalicSpan(), startIndexPercent, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                textView.setText(span);
            }
        } catch (Exception e) {
            // On any formatting or span error, the exception is reported to Crashlytics and the
            // plain formatted text is shown without styling; if that fails too, the text view
            // keeps its old text.
            FirebaseCrashlytics.getInstance().recordException(e);
            try {
                textView.setText(String.format(Locale.getDefault(), baseText, displayPercent));
            } catch (Exception e2) {
            }
        }
    }

    public String getYearPrice() {
        return yearPrice;
    }

    /**
     * Layout inflated by onCreate; it must contain the vip_* ids used throughout this class.
     */
    public abstract int getLayoutResId();

    /**
     * Tag appended to the analytics descriptors and event names such as vip_show_ and
     * vip_continue_; an empty value skips those per-source events.
     */
    public abstract String getSourceType();

    /**
     * Icon hooks: load runs once in onCreate, refresh in each onResume while nothing is purchased,
     * and release in onStop.
     */
    public abstract void refreshContinueIcon(ImageView imageView);

    public abstract void loadContinueIcon(ImageView imageView);

    public abstract void releaseContinueIcon(ImageView imageView);

    /**
     * Fills the feature carousel with six cells and opens it on the page that matches the entry
     * source.
     */
    public void setupFeatureBanner() {
        List<GridCell> items = new ArrayList<>();
        items.add(new GridCell(2, R.drawable.vip_feature_pic_unlimit, R.string.vip_text_unlimit));
        items.add(new GridCell(2, R.drawable.vip_feature_pic_theme, R.string.vip_text_theme));
        items.add(new GridCell(2, R.drawable.vip_feature_pic_widget, R.string.vip_text_widget));
        items.add(new GridCell(2, R.drawable.vip_feature_pic_repeat, R.string.vip_text_repeat));
        items.add(new GridCell(2, R.drawable.vip_feature_pic_reminder, R.string.vip_text_reminder));
        items.add(new GridCell(2, R.drawable.vip_feature_pic_add, R.string.vip_text_ad));
        CircleIndicator circleIndicator = (CircleIndicator) LayoutInflater.from(this).inflate(R.layout.circle_indicator, null);
        Banner banner = findViewById(R.id.vip_feature_banner);
        banner.setIndicator(circleIndicator);
        // The start positions count pages in the banner, not indexes in the items list, so for
        // example "widget" opens at position 4; any other source keeps the banner default.
        if ("repeatnone".equals(fromSource)
                || "repeathour".equals(fromSource)
                || "repeatday".equals(fromSource)
                || "repeatmonth".equals(fromSource)
                || "repeatweek".equals(fromSource)
                || "repeatyear".equals(fromSource)) {
            banner.setStartPosition(2);
        } else if ("screenlock".equals(fromSource)
                || "reminder".equals(fromSource)
                || "ringtone_ctm".equals(fromSource)) {
            banner.setStartPosition(3);
        } else if ("widget".equals(fromSource)) {
            banner.setStartPosition(4);
        } else if ("theme".equals(fromSource)) {
            banner.setStartPosition(5);
        } else if ("affix".equals(fromSource)) {
            banner.setStartPosition(7);
        }
        VipFeatureAdapter adapter = new VipFeatureAdapter(items);
        banner.setAdapter(adapter, true);
        // Failing to read skin colors leaves the indicator in its default colors instead of
        // stopping screen setup.
        try {
            int primary2Color = SkinUtils.getPrimary2ColorOf(this);
            banner.setIndicatorNormalColor(SkinUtils.getPrimary2ColorWithIndex(this, 33));
            banner.setIndicatorSelectedColor(primary2Color);
        } catch (Exception e) {
        }
    }

    /**
     * Variant carousel with a description cell first and, only for the "reminder" source, a second
     * image cell that the banner starts on.
     */
    public void setupReminderBanner(OnPageChangeListener onPageChangeListener) {
        List<GridCell> items = new ArrayList<>();
        GridCell description = new GridCell();
        description.setRow(1);
        items.add(description);
        if ("reminder".equals(fromSource)) {
            items.add(new GridCell(3, R.drawable.vip_pic_reminder));
        }
        CircleIndicator circleIndicator = (CircleIndicator) LayoutInflater.from(this).inflate(R.layout.circle_indicator, null);
        Banner banner = findViewById(R.id.vip_feature_banner);
        banner.setIndicator(circleIndicator);
        if ("reminder".equals(fromSource)) {
            banner.setStartPosition(2);
        }
        VipFeatureAdapter adapter = new VipFeatureAdapter(items);
        banner.setAdapter(adapter, true);
        try {
            int primary2Color = SkinUtils.getPrimary2ColorOf(this);
            banner.setIndicatorNormalColor(SkinUtils.getPrimary2ColorWithIndex(this, 33));
            banner.setIndicatorSelectedColor(primary2Color);
        } catch (Exception e) {
        }
        // The listener is optional, so subclasses can pass null when they don't track page
        // changes.
        if (onPageChangeListener != null) {
            banner.addOnPageChangeListener(onPageChangeListener);
        }
    }

    /**
     * Must run after setContentView; it caches the price views and routes the restore, continue
     * and three plan layouts to onClick.
     */
    public void bindPriceViews() {
        this.monthPriceView = findViewById(R.id.vip_month_price_view);
        this.yearPriceView = findViewById(R.id.vip_year_price_view);
        this.oneTimePriceView = findViewById(R.id.vip_onetime_price_view);
        pageLayer.setOnClickListenerForIds(this,
                R.id.vip_toolbar_restore,
                R.id.vip_continue_layout,
                R.id.vip_month_price_layout,
                R.id.vip_year_price_layout,
                R.id.vip_onetime_price_layout
        );

        this.secondMonthPriceView = findViewById(R.id.vip_month_price_view1);
        this.secondYearPriceView = findViewById(R.id.vip_year_price_view1);
        this.secondOneTimePriceView = findViewById(R.id.vip_onetime_price_view1);
    }

    /**
     * Blocks a second purchase: owning lifetime blocks every SKU, and owning yearly blocks monthly
     * and yearly SKUs. Example: a yearly owner who picks the lifetime SKU still goes to billing.
     */
    public void purchaseSku(String sku, boolean isFromClick) {
        if (BillingProducts.hasLifetimePurchase()) {
            ToastUtils.show(getString(R.string.pro_already_paid, ""));
        } else if ((BillingProducts.isMonthly(sku) || BillingProducts.isYearly(sku))
                && BillingProducts.hasYearlyPurchase()) {
            ToastUtils.show(getString(R.string.pro_already_paid, getString(R.string.yearly)));
        } else {
            billing.purchase(sku);
            // Tracked only after billing.purchase is called, so a blocked click logs no continue
            // event.
            trackContinue(sku, isFromClick);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Reacts to an event-bus sync by returning all prices to their loading state; errors are
     * ignored, which matters because the views may not be bound yet.
     */
    @Override
    public void onEventSync() {
        try {
            resetPrices();
        } catch (Exception e) {
        }
    }

    /**
     * Logs a continue tap by plan type, by tap origin (product row or button) and by entry source,
     * then logs a summary descriptor.
     */
    public void trackContinue(String sku, boolean isProductClick) {
        String productType = "";
        if (BillingProducts.isYearly(sku)) {
            productType = "year";
            EventTracker.getInstance().logEvent("vip_continue_year");
        } else if (BillingProducts.isMonthly(sku)) {
            productType = "month";
            EventTracker.getInstance().logEvent("vip_continue_month");
        } else if (BillingProducts.isLifetime(sku)) {
            productType = "opt";
            EventTracker.getInstance().logEvent("vip_continue_otp");
        }

        if (isProductClick) {
            EventTracker.getInstance().logEvent("vip_continue_sku");
        } else {
            EventTracker.getInstance().logEvent("vip_continue_bt");
        }
        if ("welcome".equals(fromSource)) {
            int val = PreferenceStore.getDefaultOneIndex();
            if (val == 1) {
                EventTracker.getInstance().logEvent("fo_purchase_continue_welcome_sku");
            } else {
                EventTracker.getInstance().logEvent("fo_purchase_continue_welcome");
            }
            EventTracker.getInstance().logEvent("fo_purchase_continue");
        }
        if ("themecustom".equals(fromSource))
            EventTracker.getInstance().logVipContinue("theme", fromData, fromSuffix);
        EventTracker.getInstance().logVipContinue(fromSource, fromData, fromSuffix);
        // The click count goes up before the descriptor is built, so the descriptor includes this
        // tap.
        PreferenceStore.setVipContinueClickCount(PreferenceStore.getVipContinueClickCount() + 1);

        StringUtils.isEmpty(productType);
        String from = getSourceType();
        // Descriptor layout: lowercased country, click count, page count, active days, source type
        // and product type, joined by underscores. For example "us_3_2_10_home_year".
        String crtDesc = LocaleUtils.getCountry().toLowerCase() + "_" + PreferenceStore.getVipContinueClickCount() + "_" + PreferenceStore.getVipPageCount() + "_" + PreferenceStore.getActiveCountDays() + "_" + from + "_" + productType;
        StringUtils.isEmpty(productType);
        EventTracker.getInstance().logEventWithParam("vip_continue_total", "vip_date", crtDesc);
        if (!StringUtils.isEmpty(from)) {
            EventTracker.getInstance().logEvent("vip_continue_" + from);
        }
        if (PreferenceStore.isNewUser()) {
            EventTracker.getInstance().logEventWithParam("newuser_vip_continue_total", "vip_date", crtDesc);
        }
    }

    /**
     * Logs one display of the screen; onCreate raises the page count first, so the descriptor
     * includes this display.
     */
    public void trackShow() {
        String crtDesc;
        // The timeline source logs only its own event with the vip_times extra appended (for
        // example "timeline2") and skips logVipShow.
        if ("timeline".equals(fromSource)) {
            int vipTimes = getIntent().getIntExtra("vip_times", 0);
            EventTracker.getInstance().logEventWithParam("vip_show_timeline", "timeline", "timeline" + vipTimes);
        } else {
            if ("themecustom".equals(fromSource))
                EventTracker.getInstance().logVipShow("theme", fromData, fromSuffix);
            EventTracker.getInstance().logVipShow(fromSource, fromData, fromSuffix);
        }
        String from = getSourceType();
        // Same layout as the continue descriptor, but without the product type at the end.
        crtDesc = LocaleUtils.getCountry().toLowerCase() + "_" + PreferenceStore.getVipContinueClickCount() + "_" + PreferenceStore.getVipPageCount() + "_" + PreferenceStore.getActiveCountDays() + "_" + from;
        EventTracker.getInstance().logEventWithParam("vip_show_total", "vip_date", crtDesc);
        if (!StringUtils.isEmpty(from)) {
            EventTracker.getInstance().logEvent("vip_show_" + from);
        }
        if (PreferenceStore.isNewUser()) {
            EventTracker.getInstance().logEventWithParam("newuser_vip_show_total", "vip_date", crtDesc);
        }
        if ("welcome".equals(fromSource)) {
            int val = PreferenceStore.getDefaultOneIndex();
            if (val == 1) {
                EventTracker.getInstance().logEvent("fo_purchase_show_welcome_sku");
            } else {
                EventTracker.getInstance().logEvent("fo_purchase_show_welcome");
            }
            EventTracker.getInstance().logEvent("fo_purchase_show");
        }
    }

    public void trackRestoreClick() {
        EventTracker.getInstance().logEvent("vip_restore_click");
    }

    /**
     * Does nothing before onCreate has created billing; otherwise it reconnects with both flags
     * set and logs the restore tap.
     */
    public void restorePurchases() {
        if (billing != null) {
            billing.startBillingConnection(true, true);
            trackRestoreClick();
        }
    }

    /**
     * Highlights the one-time plan unless the only known purchase is monthly, which highlights the
     * monthly plan; option 1 (yearly) is never chosen here.
     */
    public void updatePlanSelection() {
        if (BillingProducts.hasAnyPurchase()) {
            if (BillingProducts.hasLifetimePurchase()) {
                updatePlanBorders(3);
            } else if (BillingProducts.hasMonthlyPurchase()) {
                updatePlanBorders(2);
            } else {
                updatePlanBorders(3);
            }
        } else {
            updatePlanBorders(3);
        }
    }

    /**
     * Option 1 shows the yearly border, 2 the monthly and 3 the one-time; any other value hides
     * all borders in both sets.
     */
    public void updatePlanBorders(int option) {
        pageLayer.setVisibleById(R.id.vip_year_border, option == 1);
        pageLayer.setVisibleById(R.id.vip_month_border, option == 2);
        pageLayer.setVisibleById(R.id.vip_onetime_border, option == 3);

        pageLayer.setVisibleById(R.id.vip_year_border1, option == 1);
        pageLayer.setVisibleById(R.id.vip_month_border1, option == 2);
        pageLayer.setVisibleById(R.id.vip_onetime_border1, option == 3);
    }

    /**
     * Three states per set: a non-empty price accepted by the custom view shows that view, a price
     * it rejects goes into the plain text view marked activated, and an empty price hides the
     * custom view and leaves the text view inactive.
     */
    public void updateMonthPrice(String price) {
        if (price != null && price.length() > 0) {
            if (monthPriceView != null && monthPriceView.setPrice(price)) {
                pageLayer.setViewShown(monthPriceView, true);
                pageLayer.setActivatedById(R.id.vip_month_price, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_month_price, true);
                pageLayer.setViewShown(monthPriceView, false);
                pageLayer.bindTextById(R.id.vip_month_price, price);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_month_price, false);
            pageLayer.setViewShown(monthPriceView, false);
        }
        // The loading indicator stays visible while the price is empty, so resetPrices brings it
        // back.
        pageLayer.setVisibleById(R.id.vip_month_price_progress, StringUtils.isEmpty(price));

        if (price != null && price.length() > 0) {
            if (secondMonthPriceView != null && secondMonthPriceView.setPrice(price)) {
                pageLayer.setViewShown(secondMonthPriceView, true);
                pageLayer.setActivatedById(R.id.vip_month_price1, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_month_price1, true);
                pageLayer.setViewShown(secondMonthPriceView, false);
                pageLayer.bindTextById(R.id.vip_month_price1, price);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_month_price1, false);
            pageLayer.setViewShown(secondMonthPriceView, false);
        }
        pageLayer.setVisibleById(R.id.vip_month_price_progress1, StringUtils.isEmpty(price));
    }

    /**
     * Shows the old one-time price struck through in both sets, and hides those views when the
     * price is empty.
     */
    public void updateOneTimeOldPrice(String price) {
        if (price != null && price.length() > 0) {
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_onetime_price_old, spannableString);
            pageLayer.setVisibleById(R.id.vip_onetime_price_old, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_onetime_price_old, false);
        }

        if (price != null && price.length() > 0) {
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_onetime_price_old1, spannableString);
            pageLayer.setVisibleById(R.id.vip_onetime_price_old1, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_onetime_price_old1, false);
        }
    }

    /**
     * Same struck-through handling as the one-time old price, applied to the yearly rows.
     */
    public void updateYearOldPrice(String price) {
        if (price != null && price.length() > 0) {
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_year_price_old, spannableString);
            pageLayer.setVisibleById(R.id.vip_year_price_old, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price_old, false);
        }

        if (price != null && price.length() > 0) {
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.vip_year_price_old1, spannableString);
            pageLayer.setVisibleById(R.id.vip_year_price_old1, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price_old1, false);
        }
    }

    /**
     * Mirrors updateMonthPrice for the one-time plan, but in the fallback and empty cases it
     * clears the activated state of the custom view instead of hiding it.
     */
    public void updateOneTimePrice(String price) {
        if (price != null && price.length() > 0) {
            if (oneTimePriceView != null && oneTimePriceView.setPrice(price)) {
                pageLayer.setViewShown(oneTimePriceView, true);
                pageLayer.setActivatedById(R.id.vip_onetime_price, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_onetime_price, true);
                pageLayer.setActivated(oneTimePriceView, false);
                pageLayer.bindTextById(R.id.vip_onetime_price, price);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_onetime_price, false);
            pageLayer.setActivated(oneTimePriceView, false);
        }
        pageLayer.setVisibleById(R.id.vip_onetime_price_progress, StringUtils.isEmpty(price));

        if (price != null && price.length() > 0) {
            if (secondOneTimePriceView != null && secondOneTimePriceView.setPrice(price)) {
                pageLayer.setViewShown(secondOneTimePriceView, true);
                pageLayer.setActivatedById(R.id.vip_onetime_price1, false);
            } else {
                pageLayer.setActivatedById(R.id.vip_onetime_price1, true);
                pageLayer.setActivated(secondOneTimePriceView, false);
                pageLayer.bindTextById(R.id.vip_onetime_price1, price);
            }
        } else {
            pageLayer.setActivatedById(R.id.vip_onetime_price1, false);
            pageLayer.setActivated(secondOneTimePriceView, false);
        }
        pageLayer.setVisibleById(R.id.vip_onetime_price_progress1, StringUtils.isEmpty(price));
    }

    /**
     * Mirrors updateMonthPrice for the yearly plan, toggles visibility rather than activation on
     * the plain text view, and records the price in yearPrice.
     */
    public void updateYearPrice(String price) {
        if (price != null && price.length() > 0) {
            yearPrice = price;
            if (yearPriceView != null && yearPriceView.setPrice(price)) {
                yearPriceView.setVisibility(View.VISIBLE);
                pageLayer.setViewShown(yearPriceView, true);
                pageLayer.setVisibleById(R.id.vip_year_price, false);
            } else {
                yearPrice = " ";
                pageLayer.setVisibleById(R.id.vip_year_price, true);
                pageLayer.setViewShown(yearPriceView, false);
                pageLayer.bindTextById(R.id.vip_year_price, price);
            }
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price, false);
            pageLayer.setViewShown(yearPriceView, false);
        }
        pageLayer.setVisibleById(R.id.vip_year_price_progress, StringUtils.isEmpty(price));
        // The free-trial description is rebuilt from every yearly price, including an empty one.
        updateYearFreeDesc(price);

        // The second set runs last, so yearPrice ends up reflecting whether the second custom view
        // accepted the price.
        if (price != null && price.length() > 0) {
            yearPrice = price;
            if (secondYearPriceView != null && secondYearPriceView.setPrice(price)) {
                secondYearPriceView.setVisibility(View.VISIBLE);
                pageLayer.setViewShown(secondYearPriceView, true);
                pageLayer.setVisibleById(R.id.vip_year_price1, false);
            } else {
                yearPrice = " ";
                pageLayer.setVisibleById(R.id.vip_year_price1, true);
                pageLayer.setViewShown(secondYearPriceView, false);
                pageLayer.bindTextById(R.id.vip_year_price1, price);
            }
        } else {
            pageLayer.setVisibleById(R.id.vip_year_price1, false);
            pageLayer.setViewShown(secondYearPriceView, false);
        }
        pageLayer.setVisibleById(R.id.vip_year_price_progress1, StringUtils.isEmpty(price));
    }

    /**
     * Puts the given price into the vip_year_free_desc string and colors it opaque white; nothing
     * happens before pageLayer exists.
     */
    public void updateYearFreeDesc(String formatStr) {
        if (pageLayer != null) {
            pageLayer.textBinderById(R.id.vip_continue_desc)
                    .setText(getString(R.string.vip_year_free_desc, formatStr))
                    .apply();
            pageLayer.setTextColorById(R.id.vip_continue_desc, 0xFFFFFFFF);
        }
    }

    /**
     * Subclasses can return false to turn off the free-trial title and description in
     * updateContinueButton.
     */
    public boolean allowsFreeTrial() {
        return true;
    }

    /**
     * Sets the continue label from the purchase state and then may switch it to the free-trial
     * title.
     */
    public void updateContinueButton(AppSkuDetails skuDetails) {
        boolean hasPurchase = BillingProducts.hasAnyPurchase();
        String shortTitle;
        boolean enabled = true;
        String formatStr = "";
        // Later checks overwrite earlier ones, so lifetime beats yearly and yearly beats monthly.
        // A monthly-only owner gets the already-paid label but keeps the button enabled.
        if (hasPurchase) {
            if (BillingProducts.hasMonthlyPurchase()) {
                formatStr = getString(R.string.monthly);
            }
            if (BillingProducts.hasYearlyPurchase()) {
                formatStr = getString(R.string.yearly);
                enabled = false;
            }
            if (BillingProducts.hasLifetimePurchase()) {
                formatStr = getString(R.string.one_time);
                enabled = false;
            }
            shortTitle = getString(R.string.pro_already_paid, formatStr);
        } else {
            shortTitle = getString(R.string.general_continue);
        }
        if (continueButton != null) {
            continueButton.setText(shortTitle);
            continueButton.setAllCaps(true);
            continueButton.setEnabled(enabled);
            // A disabled button is drawn at 54% opacity.
            continueButton.setAlpha(enabled ? 1f : 0.54f);
        }

        // The trial title and its description appear only with no purchase and an SKU that has a
        // free trial; in every other case the description is hidden.
        if (allowsFreeTrial() && !hasPurchase && BillingProducts.hasFreeTrial(skuDetails)) {
            shortTitle = getString(R.string.vip_free_title);
            continueButton.setText(shortTitle);
            continueButton.setAllCaps(false);
            pageLayer.setVisibleById(R.id.vip_continue_desc, true);
        } else {
            pageLayer.setVisibleById(R.id.vip_continue_desc, false);
        }
    }

    /**
     * Plan and continue handlers supplied by each screen and dispatched from onClick.
     */
    public abstract void onContinueClick();

    public abstract void onMonthClick();

    public abstract void onYearClick();

    public abstract void onOneTimeClick();

    public final void onRestoreDone() {
    }

    /**
     * Sends each click to its handler by comparing the view with the ids registered in
     * bindPriceViews; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (pageLayer.isSameView(v, R.id.vip_toolbar_restore)) {
            restorePurchases();
            onRestoreDone();
        } else if (pageLayer.isSameView(v, R.id.vip_month_price_layout)) {
            onMonthClick();
        } else if (pageLayer.isSameView(v, R.id.vip_continue_layout)) {
            onContinueClick();
        } else if (pageLayer.isSameView(v, R.id.vip_year_price_layout)) {
            onYearClick();
        } else if (pageLayer.isSameView(v, R.id.vip_onetime_price_layout)) {
            onOneTimeClick();
        }
    }

    /**
     * The toolbar back button goes directly to the activity's back handling.
     */
    @Override
    public void handleBackPressed(SkinToolbar skinToolbar) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Empty prices hide the price views, show the loading indicators and hide the struck-through
     * old prices.
     */
    public void resetPrices() {
        updateYearPrice("");
        updateOneTimePrice("");
        updateMonthPrice("");
        updateOneTimeOldPrice("");
        updateYearOldPrice("");
    }

    /**
     * Writes the same recommendation text to both sets; nothing happens before pageLayer exists.
     */
    public void setRecommendText(String text) {
        if (pageLayer != null) {
            pageLayer.bindTextById(R.id.vip_recommend_text, text);
            pageLayer.bindTextById(R.id.vip_recommend_text1, text);
        }
    }

    /**
     * Order matters: the intent extras are read before tracking and banner setup use them, and
     * setContentView has to run before any view is looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.refreshVipState();
        loyalIndex = getIntent().getIntExtra("vip_loyal_index", 0);
        fromSource = getIntent().getStringExtra("vip_from");
        fromData = getIntent().getStringExtra("vip_from_data");
        fromSuffix = getIntent().getStringExtra("vip_from_suffix");

        setContentView(getLayoutResId());
        bindPriceViews();
        continueButton = findViewById(R.id.vip_continue);
        continueIcon = findViewById(R.id.vip_continue_icon);
        loadContinueIcon(continueIcon);
        updatePlanSelection();

        // The activity registers as the purchase listener before connecting, so connection and
        // purchase results reach onPurchaseSuccess and onPurchaseFailed.
        billing = new BillingManager(this);
        billing.setListener(this);
        billing.connectBilling(false);
        if (allowsFreeTrial()) {
            // A single space is a temporary price for the trial description until a real yearly
            // price arrives.
            updateYearFreeDesc(" ");
        }

        PreferenceStore.setVipPageCount(PreferenceStore.getVipPageCount() + 1);
        trackShow();

        // Screens shorter than 700dp hide the unlock tip.
        if (ScreenUtils.getScreenHeight() < ScreenUtils.dpToPxRounded(700))
            pageLayer.setVisibleById(R.id.vip_unlock_tip, false);
    }

    /**
     * Detaching the listener keeps billing callbacks that arrive after destruction from reaching
     * this activity; errors while detaching are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (billing != null) {
                billing.setListener(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs the failure under the entry source and under a total counter.
     */
    @Override
    public void onPurchaseFailed() {
        EventTracker.getInstance().logVipFail(fromSource);
        EventTracker.getInstance().logEvent("vip_fail_total");
    }

    /**
     * Logs a completed purchase with the same source and descriptor layout as trackContinue. The
     * themecustom source is also logged as theme, and the welcome source adds its own events.
     */
    @Override
    public void onPurchaseSuccess(String pid) {
        if ("themecustom".equals(fromSource)) {
            EventTracker.getInstance().logVipSuccess("theme", fromData, fromSuffix);
        }
        EventTracker.getInstance().logVipSuccess(fromSource, fromData, fromSuffix);
        String productType = "";
        if (BillingProducts.isMonthly(pid)) {
            productType = "month";
        } else if (BillingProducts.isYearly(pid)) {
            productType = "year";
        } else if (BillingProducts.isLifetime(pid)) {
            productType = "opt";
        }

        String from = getSourceType();
        String crtDesc = LocaleUtils.getCountry().toLowerCase() + "_" + PreferenceStore.getVipContinueClickCount() + "_" + PreferenceStore.getVipPageCount() + "_" + PreferenceStore.getActiveCountDays() + "_" + from + "_" + productType;
        EventTracker.getInstance().logEventWithParam("vip_success_total", "vip_date", crtDesc);
        if (!StringUtils.isEmpty(from)) {
            EventTracker.getInstance().logEvent("vip_success_" + from);
        }
        if (PreferenceStore.isNewUser()) {
            EventTracker.getInstance().logEventWithParam("newuser_vip_success_total", "vip_date", crtDesc);
        }
        if ("welcome".equals(fromSource)) {
            int val = PreferenceStore.getDefaultOneIndex();
            if (val == 1) {
                EventTracker.getInstance().logEvent("fo_purchase_success_welcome_sku");
            } else {
                EventTracker.getInstance().logEvent("fo_purchase_success_welcome");
            }
            EventTracker.getInstance().logEvent("fo_purchase_success");
        }
    }

    /**
     * Prices start from the loading state on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!BillingProducts.hasAnyPurchase())
            refreshContinueIcon(continueIcon);
        resetPrices();
        if (!MainApplication.getInstance().isTodolistPackage()) {
            updateYearPrice("$19.9");
            updateOneTimePrice("$29.9");
            updateMonthPrice("$2.99");
            updateOneTimeOldPrice("$48");
            updateYearOldPrice("$24");

            if (BillingProducts.hasAnyPurchase()) {
                continueButton.setText(getString(R.string.pro_already_paid, ""));
                continueButton.setAllCaps(false);
            } else {
                continueButton.setText(R.string.general_continue);
                continueButton.setAllCaps(true);
            }
        }
    }

    /**
     * Frees the icon loaded in onCreate or refreshed in onResume each time the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        releaseContinueIcon(continueIcon);
    }

}
