/*
 * Drives a purchase screen that shows subscription and one-time prices and a top picture that
 * fades as the banner pages and shifts as the page scrolls. It also intercepts back navigation to
 * show a retention dialog. Both the system back key and the toolbar back button log an event and
 * then funnel into onBackRequested. That method shows the dialog at most once per screen, guarded
 * by isFlagSet, before it leaves. When the screen was opened from the welcome flow, leaving starts
 * MainActivity instead of just closing. The dialogPurchased flag ties a later purchase success
 * back to the dialog's confirm button, so success is logged as a dialog conversion only for
 * purchases started there.
 */
package app.todolist.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.EventTracker;
import app.adapter.ItemHolder;
import app.billing.BillingProducts;
import app.model.GridCell;
import app.todolist.adapter2.VipStayAdapter;
import app.todolist.billing.AppSkuDetails;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;
import app.util.StringUtils;

import com.lorberio.libbase.ui.view.MyNestedScrollView;
import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.youth.banner.listener.OnPageChangeListener;

import listener.OnScrollChangeListener;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import java.util.ArrayList;
import java.util.List;

public class VipActivityFirstList extends VipBaseABTestActivity implements OnPageChangeListener {

    /**
     * Header image; its alpha follows banner paging and its vertical offset follows the scroll
     * view.
     */
    public ImageView topPicView;

    /**
     * Set to true only inside getLayoutResId and never reset here, so once the layout is chosen,
     * free trial is disallowed and Continue buys the lifetime product.
     */
    public boolean isLifetime;

    @Override
    public int getLayoutResId() {
        isLifetime = true;
        return R.layout.activity_vip_lifetime;
    }

    @Override
    public String getAbTestTagA() {
        return "list";
    }

    @Override
    public String getAbTestTagB() {
        return null;
    }

    @Override
    public boolean allowsFreeTrial() {
        return !isLifetime;
    }

    public boolean isLifetimeMode() {
        return isLifetime;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float positionOffset, int arg2) {
        // Fades the picture out while leaving page 0 and back in while reaching page 1, using the
        // absolute offset. For example, position 0 with offset 0.3 gives alpha 0.7, and position 1
        // with offset 0.3 gives alpha 0.3. Any other position leaves alpha unchanged.
        if (arg0 == 0) {
            if (positionOffset > 0) {
                topPicView.setAlpha(1 - positionOffset);
            } else {
                topPicView.setAlpha(1 + positionOffset);
            }
        } else if (arg0 == 1) {
            if (positionOffset > 0) {
                topPicView.setAlpha(positionOffset);
            } else {
                topPicView.setAlpha(-positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void handleBackPressed(SkinToolbar toolbar) {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_close");
        }
        onBackRequested();

    }

    public void onBackRequested() {
        // The stay dialog appears only on the first back in lifetime mode when nothing has been
        // bought. Setting isFlagSet makes the next back skip it and actually leave.
        if (isLifetimeMode() && !BillingProducts.hasAnyPurchase() && !isFlagSet) {
            showStayDialog(this, BillingProducts.hasFreeTrialForSku("yearly_20210416"));
            isFlagSet = true;
        } else if ("welcome".equals(fromSource)) {
            BaseActivity.startActivityWithFrom(this, MainActivity.class, "page_welcome");
            finish();
        } else {
            // Calls the superclass directly because this class's own onBackPressed would route
            // back into onBackRequested.
            super.onBackPressed();
        }
    }

    public boolean dialogPurchased;
    /**
     * Shows the retention dialog offering the yearly subscription. Its buttons either start that
     * purchase or continue the exit that onBackRequested postponed.
     */
    public void showStayDialog(final Activity activity, boolean isFreeTrial) {
        List<AppSkuDetails> skus = BillingProducts.loadSubsDetails();
        if (skus != null) {
            for (AppSkuDetails skuDetails : skus) {
                if ("yearly_20210416".equals(skuDetails.getSku())) {
                    // The caller's free-trial flag survives only if the yearly SKU also reports a
                    // non-empty trial period. If the list is null or lacks that SKU, the passed
                    // value is kept unchanged.
                    isFreeTrial = isFreeTrial && !StringUtils.isEmpty(skuDetails.getFreeTrialPeriod());
                    break;
                }
            }
        }
        final boolean fromWelcome = "welcome".equals(fromSource);
        final DialogHelper.DialogClickListener onBtnGroupClick = new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(final AlertDialog dialog, int index) {
                if (index == 0) {
                    DialogHelper.dismissDialogSafely(activity, dialog);
                    // purchaseSku clears dialogPurchased, so the flag must be set after this call
                    // for onPurchaseSuccess to credit the dialog.
                    purchaseSku("yearly_20210416", false);
                    dialogPurchased = true;

                    if (fromWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_bt");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_bt");

                } else {
                    if (fromWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_close");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_close");

                    if ("welcome".equals(fromSource)) {
                        // In the welcome flow, the dialog is not dismissed here; finishing the
                        // activity ends the screen.
                        BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                        finish();
                    } else {
                        DialogHelper.dismissDialogSafely(activity, dialog);

                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            // Re-enters onBackRequested. Since isFlagSet is already true, this
                            // leaves the screen through the superclass back handling. The check
                            // avoids acting on an activity that is already finishing or destroyed.
                            onBackPressed();
                        }
                    }
                }
            }
        };

        final AlertDialog dialog = DialogHelper.showLayoutDialog(
                activity, R.layout.dialog_vip_stay, 0, R.id.dialog_confirm, onBtnGroupClick);
        if (dialog != null) {
            // View binding is best effort: any exception here is swallowed, and the key listener
            // below is still installed.
            try {
                if (fromWelcome) {
                    EventTracker.getInstance().logEvent("fo_back_dialog_show");
                }
                EventTracker.getInstance().logEvent("vip_back_dialog_show");

                View rootView = dialog.findViewById(R.id.vip_dialog_root);
                ItemHolder holder = new ItemHolder(rootView);

                TextView titleView = dialog.findViewById(R.id.dialog_title);
                if (titleView != null) {
                    if (fromWelcome) {
                        titleView.setText(R.string.dialog_vip_stay_title);
                    } else {
                        titleView.setText(R.string.dialog_vip_stay_title_normal);
                    }
                }

                TextView confirmView = dialog.findViewById(R.id.dialog_confirm);
                View closeView = dialog.findViewById(R.id.dialog_close);

                final RecyclerView featureList = dialog.findViewById(R.id.dialog_vip_stay_feature);
                // Subclass hook that receives the dialog root before the feature grid is filled;
                // it runs even when the grid view is absent.
                onDialogViewBound(holder);
                if (featureList != null) {
                    // Large screens get 6 grid columns instead of 4.
                    int spanCount = ViewUtils.isLargeScreen(activity) ? 6 : 4;
                    featureList.setLayoutManager(new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false));

                    List<GridCell> cellList = new ArrayList<>();
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_theme, R.string.vip_item_themes));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_reminder, R.string.vip_item_reminder));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_repeat, R.string.vip_item_repeat));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_attachment, R.string.vip_item_attachment));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_widget, R.string.vip_item_widget));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_record, R.string.vip_item_record));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_backup, R.string.vip_item_backup));
                    cellList.add(new GridCell(2, R.drawable.vip_stay_feature_removead, R.string.vip_text_ad));

                    VipStayAdapter adapter = new VipStayAdapter(false);
                    adapter.setItems(cellList);
                    featureList.setAdapter(adapter);
                }

                if (confirmView != null) {
                    // The confirm label advertises a free trial only when the narrowed isFreeTrial
                    // is still true; otherwise it offers unlocking right away.
                    if (isFreeTrial) {
                        confirmView.setText(R.string.vip_free_title);
                    } else {
                        confirmView.setText(R.string.sticker_unlock_now);
                    }
                }

                TextView freeDescView = dialog.findViewById(R.id.dialog_vip_free_desc);
                if (freeDescView != null) {
                    freeDescView.setText(R.string.vip_cancel_tip);
                }

                if (closeView != null) {
                    closeView.setVisibility(View.VISIBLE);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBtnGroupClick.onButtonClick(dialog, 2);
                        }
                    });
                }

            } catch (Exception ignored) {
            }

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Removing the listener on the first back key means later back events,
                        // such as the matching key-up, are not handled a second time.
                        dialog.setOnKeyListener(null);

                        if (fromWelcome) {
                            EventTracker.getInstance().logEvent("fo_back_dialog_back");
                        }
                        EventTracker.getInstance().logEvent("vip_back_dialog_back");

                        if ("welcome".equals(fromSource)) {
                            BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                            finish();
                        } else {
                            // Unlike the close button, the back key outside the welcome flow only
                            // dismisses the dialog and keeps the purchase screen open.
                            DialogHelper.dismissDialogSafely(activity, dialog);
                        }
                        // Consuming the event stops the dialog's default back handling from also
                        // running.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Empty hook; subclasses can override it to adjust the dialog views.
     */
    public void onDialogViewBound(ItemHolder holder) {

    }

    @Override
    public String getSourceType() {
        return "normal";
    }

    @Override
    public void onBackPressed() {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_back");
        }
        onBackRequested();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topPicView = findViewById(R.id.vip_top_pic);
        // Mirrors the picture horizontally in right-to-left layouts.
        topPicView.setScaleX(ViewUtils.isRtl(topPicView) ? -1 : 1);
        if (!isLifetime) {
            // Skipped when getLayoutResId has already switched to lifetime mode during creation.
            setRecommendText(getString(R.string.save_percent, 50));
        }
        setupReminderBanner(this);
        topPicView.setVisibility(View.VISIBLE);

        pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.join_vip) + " ");
        final MyNestedScrollView scrollView = findViewById(R.id.vip_scroll);
        if (scrollView != null && topPicView != null) {
            scrollView.setMyOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChanged(int y) {
                    // Moves the picture up by the scroll distance, so a scroll of 120 pixels gives
                    // a translation of -120.
                    topPicView.setTranslationY(-y);
                }
            });
        }

        // The welcome flow replaces the toolbar title and the savings text set above, and it hides
        // the description view.
        if ("welcome".equals(fromSource)) {
            pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.fo_title) + " ");
            setRecommendText(getString(R.string.save_percent, 30));
            ViewUtils.setVisibleOrGone(findViewById(R.id.vip_desc), false);
        }
    }

    @Override
    public void refreshContinueIcon(ImageView ivContinueIcon) {
        if (ivContinueIcon != null) {
            ViewUtils.setVisibilityIfChanged(ivContinueIcon, View.VISIBLE);
            ViewUtils.setAnimationRunning(ivContinueIcon, true);
        }
    }

    @Override
    public void loadContinueIcon(ImageView ivContinueIcon) {
        // The animated drawable is not loaded on API 21 and 22, so those versions keep the image
        // view's existing content.
        if (ivContinueIcon != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            ivContinueIcon.setImageResource(R.drawable.vip_continue_icon_anim);
        }
    }

    @Override
    public void releaseContinueIcon(ImageView ivContinueIcon) {
        if (ivContinueIcon != null) {
            ViewUtils.setVisibilityIfChanged(ivContinueIcon, View.GONE);
            ViewUtils.setAnimationRunning(ivContinueIcon, false);
        }
    }

    @Override
    public void resetPrices() {
        super.resetPrices();

        List<AppSkuDetails> skus = BillingProducts.loadSubsDetails();
        if (skus != null) {
            for (AppSkuDetails skuDetails : skus) {
                final String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                // A null or empty price becomes "" and any other price is trimmed before it is
                // shown.
                price = StringUtils.isEmpty(price) ? "" : price.trim();

                if ("yearly_20210416".equals(sku)) {
                    updateYearPrice(price);
                    // Only the yearly SKU also refreshes the continue button, because the screen
                    // can offer that SKU's trial through it.
                    updateContinueButton(skuDetails);
                } else if ("monthly_20210623".equals(sku)) {
                    updateMonthPrice(price);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    // The full-price yearly SKU supplies the crossed-out comparison price rather
                    // than a purchasable option.
                    updateYearOldPrice(price);
                }
            }
        }

        List<AppSkuDetails> inapps = BillingProducts.loadInappDetails();
        if (inapps != null) {
            for (AppSkuDetails inappDetails : inapps) {
                final String sku = inappDetails.getSku();
                String price = inappDetails.getPrice();
                price = StringUtils.isEmpty(price) ? "" : price.trim();

                // One-time products come from the in-app list, not the subscription list, so they
                // are matched in a separate loop.
                if ("lifetime.purchase_20210413".equals(sku)) {
                    updateOneTimePrice(price);
                } else if ("permannent_fullprice_show".equals(sku)) {
                    updateOneTimeOldPrice(price);
                }
            }
        }
    }

    @Override
    public void onYearClick() {
        purchaseSku("yearly_20210416", true);
    }

    @Override
    public void onMonthClick() {
        purchaseSku("monthly_20210623", true);
    }

    @Override
    public void onOneTimeClick() {
        purchaseSku("lifetime.purchase_20210413", true);
    }

    @Override
    public void onContinueClick() {
        // Lifetime mode sends Continue to the one-time product; otherwise it goes to the yearly
        // subscription. Both pass false for fromPrice, unlike the price-row clicks.
        if (isLifetime) {
            purchaseSku("lifetime.purchase_20210413", false);
        } else {
            purchaseSku("yearly_20210416", false);
        }
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        super.onPurchaseSuccess(sku);

        // True only when the latest purchase was started from the stay dialog's confirm button,
        // because every purchaseSku call resets it.
        if (dialogPurchased) {
            if ("welcome".equals(fromSource)) {
                EventTracker.getInstance().logEvent("fo_back_dialog_success");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_success");
        }
    }

    @Override
    public void purchaseSku(String sku, boolean fromPrice) {
        super.purchaseSku(sku, fromPrice);
        // Clears the dialog attribution after each purchase starts. The dialog path sets it back
        // to true right after this returns.
        dialogPurchased = false;
    }

}
