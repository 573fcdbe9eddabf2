/*
 * Runs a VIP purchase screen that offers lifetime, yearly and monthly products and fills their
 * price slots from cached billing details. Price-item clicks and the continue button all go
 * through purchaseSku, which clears confirmedFromDialog. The stay dialog sets that flag only after
 * its own purchase call, so onPurchaseSuccess can tell dialog-driven purchases apart. Back presses
 * and toolbar closes both go through handleExitRequest. Unless a purchase exists, that method
 * shows the stay dialog once, before leaving for MainActivity or the parent's back behavior.
 * Analytics events are logged at each step, with extra events when the screen was opened from the
 * welcome source.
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

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import app.analytics.EventTracker;

import app.billing.BillingProducts;

import app.model.GridCell;

import app.todolist.adapter2.VipStayAdapter;

import app.todolist.billing.AppSkuDetails;

import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;

import app.util.StringUtils;

import com.lorberio.resimpl.skin.view.SkinToolbar;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityFirstBanner extends VipBaseABTestActivity {
    /**
     * Set to true only in getLayoutResId and never cleared here, so lifetime checks depend on that
     * method having run.
     */
    public boolean isLifetime;
    public boolean isWelcomeTheme;
    /**
     * True only between a purchase started by the stay dialog's confirm button and the next
     * purchaseSku call.
     */
    public boolean confirmedFromDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only runs when getLayoutResId has not already set isLifetime.
        if (!isLifetime) {
            setRecommendText(getString(R.string.save_percent, 50));
        }
        setupFeatureBanner();
        pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.fo_title) + " ");
        // Replaces any recommend text set above, so the screen ends up showing the 30% figure.
        setRecommendText(getString(R.string.save_percent, 30));

        ViewUtils.setVisibleOrGone(findViewById(R.id.vip_desc), false);

        // Read once per creation. It only selects which show event the stay dialog logs.
        isWelcomeTheme = PreferenceStore.getUnsetValue() == 1;
    }

    @Override
    public void refreshContinueIcon(ImageView imageView) {
        if (imageView != null) {
            ViewUtils.setVisibilityIfChanged(imageView, View.VISIBLE);
            // Starts the icon's animation together with showing it. releaseContinueIcon undoes
            // both.
            ViewUtils.setAnimationRunning(imageView, true);
        }
    }

    @Override
    public void releaseContinueIcon(ImageView imageView) {
        if (imageView != null) {
            ViewUtils.setVisibilityIfChanged(imageView, View.GONE);
            ViewUtils.setAnimationRunning(imageView, false);
        }
    }

    @Override
    public void loadContinueIcon(ImageView imageView) {
        if (imageView == null) return;
        int sdkInt = Build.VERSION.SDK_INT;
        // On API levels 21 and 22 the animated drawable is not assigned, so the view keeps
        // whatever image it already had.
        if (sdkInt == Build.VERSION_CODES.LOLLIPOP || sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        imageView.setImageResource(R.drawable.vip_continue_icon_anim);
    }

    public boolean isLifetimeMode() {
        return isLifetime;
    }

    @Override
    public int getLayoutResId() {
        // Marks the screen as lifetime mode as a side effect of supplying the layout.
        isLifetime = true;
        return R.layout.activity_vip_first;
    }

    @Override
    public void onOneTimeClick() {
        purchaseSku("lifetime.purchase_20210413", true);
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
    public void onContinueClick() {
        // Continue buys the lifetime product in lifetime mode, otherwise the yearly one. It passes
        // false because the tap did not come from a price item.
        if (isLifetime) {
            purchaseSku("lifetime.purchase_20210413", false);
        } else {
            purchaseSku("yearly_20210416", false);
        }
    }

    @Override
    public void purchaseSku(String sku, boolean fromPriceItem) {
        super.purchaseSku(sku, fromPriceItem);
        // Cleared after every purchase start. Callers that need the flag, such as the stay dialog,
        // must set it after calling this method.
        confirmedFromDialog = false;
    }

    @Override
    public boolean allowsFreeTrial() {
        // Free trials are offered only outside lifetime mode.
        return !isLifetime;
    }

    @Override
    public void resetPrices() {
        super.resetPrices();
        // Subscription details are matched by SKU to their slots. Unknown SKUs are ignored. The
        // yearly entry also drives the continue button, and the full-price yearly SKU fills the
        // crossed-out old price.
        List<AppSkuDetails> subs = BillingProducts.loadSubsDetails();
        if (subs != null) {
            for (AppSkuDetails skuDuration : subs) {
                String sku = skuDuration.getSku();
                String price = skuDuration.getPrice();
                // A null or empty price becomes "" so the slot is cleared. Any other price is
                // trimmed, so " $9.99 " shows as "$9.99".
                if (StringUtils.isEmpty(price)) {
                    price = "";
                } else {
                    price = price.trim();
                }


                if ("yearly_20210416".equals(sku)) {
                    updateYearPrice(price);
                    updateContinueButton(skuDuration);
                } else if ("monthly_20210623".equals(sku)) {
                    updateMonthPrice(price);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    updateYearOldPrice(price);
                }
            }
        }


        // One-time products fill the lifetime price and its full-price comparison slot. A null
        // list leaves those slots as resetPrices in the parent left them.
        List<AppSkuDetails> inApp = BillingProducts.loadInappDetails();
        if (inApp != null) {
            for (AppSkuDetails skuDuration : inApp) {
                String id = skuDuration.getSku();
                String price = skuDuration.getPrice();
                if (StringUtils.isEmpty(price)) {
                    price = "";
                } else {
                    price = price.trim();
                }
                if ("lifetime.purchase_20210413".equals(id)) {
                    updateOneTimePrice(price);
                } else if ("permannent_fullprice_show".equals(id)) {
                    updateOneTimeOldPrice(price);
                }
            }
        }
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        super.onPurchaseSuccess(sku);
        // Dialog-success events are logged only when the stay dialog's confirm started this
        // purchase. Welcome-source visits log one extra event.
        if (this.confirmedFromDialog) {
            if ("welcome".equals(fromSource)) {
                EventTracker.getInstance().logEvent("fo_back_dialog_success");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_success");
        }
    }

    @Override
    public void onBackPressed() {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_back");
        }
        // Hardware back and the toolbar close share one exit path. They differ only in the welcome
        // event they log.
        handleExitRequest();
    }

    @Override
    public void handleBackPressed(SkinToolbar mToolbar) {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_close");
        }
        handleExitRequest();
    }

    public void handleExitRequest() {
        // The stay dialog appears only in lifetime mode, with no purchase on record, while
        // isFlagSet is false. Setting the flag afterward means the next exit takes one of the
        // other branches.
        if (isLifetimeMode() && !BillingProducts.hasAnyPurchase() && !isFlagSet) {
            showStayDialog(this, BillingProducts.hasFreeTrialForSku("yearly_20210416"));
            isFlagSet = true;
        } else if ("welcome".equals(fromSource)) {
            // Visitors from the welcome source are sent on to MainActivity instead of simply going
            // back.
            startActivityWithFrom(this, MainActivity.class, "page_welcome");
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getAbTestTagA() {
        return "banner";
    }

    @Override
    public String getAbTestTagB() {
        return "current";
    }

    @Override
    public String getSourceType() {
        return "normal";
    }

    // Subclasses can customise the stay dialog here.
    public void onStayDialogBinding(ItemHolder viewHelper) {
    }

    /**
     * The trial flag passed in is narrowed by the cached yearly subscription. It stays true only
     * if the caller said true and the yearly SKU has a non-empty free trial period. If the yearly
     * SKU is not listed, the passed value is kept. Example: a caller passes true, and the yearly
     * entry has an empty trial period, so the button reads "unlock now".
     */
    public void showStayDialog(final Activity activity, boolean hasTrialPeriod) {
        List<AppSkuDetails> subsList = BillingProducts.loadSubsDetails();
        if (subsList != null) {
            for (AppSkuDetails details : subsList) {
                if ("yearly_20210416".equals(details.getSku())) {
                    hasTrialPeriod = hasTrialPeriod && !StringUtils.isEmpty(details.getFreeTrialPeriod());
                    break;
                }
            }
        }
        final boolean isWelcome = "welcome".equals(fromSource);
        final DialogHelper.DialogClickListener eventListener = new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int which) {
                // Index 0 is the confirm action, and every other value counts as a close. The
                // close icon sends 2 on purpose.
                if (which == 0) {
                    DialogHelper.dismissDialogSafely(activity, dialog);
                    // The flag must be set after purchaseSku, because purchaseSku clears it.
                    VipActivityFirstBanner.this.purchaseSku("yearly_20210416", false);
                    VipActivityFirstBanner.this.confirmedFromDialog = true;
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_bt");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_bt");
                } else {
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_close");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_close");
                    if ("welcome".equals(VipActivityFirstBanner.this.fromSource)) {
                        BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                        VipActivityFirstBanner.this.finish();
                    } else {
                        // A non-welcome close dismisses the dialog and then runs onBackPressed.
                        // isFlagSet is already true by then, so handleExitRequest falls through to
                        // the parent's back behavior.
                        DialogHelper.dismissDialogSafely(activity, dialog);
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            VipActivityFirstBanner.this.onBackPressed();
                        }
                    }
                }
            }
        };
        // Nothing below runs if no dialog was created.
        final AlertDialog alertDialog = DialogHelper.showLayoutDialog(activity, R.layout.dialog_vip_stay, 0, R.id.dialog_confirm, eventListener);
        if (alertDialog != null) {
            try {
                if (isWelcome) {
                    if (isWelcomeTheme) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_show_welcometheme");
                    } else {
                        EventTracker.getInstance().logEvent("fo_back_dialog_show_welcome");
                    }
                    EventTracker.getInstance().logEvent("fo_back_dialog_show");
                }
                EventTracker.getInstance().logEvent("vip_back_dialog_show");

                // Everything that binds views sits inside the try, so a binding failure leaves the
                // dialog partly filled but still shown.
                View dialogRoot = alertDialog.findViewById(R.id.vip_dialog_root);
                ItemHolder viewHelper = new ItemHolder(dialogRoot);

                TextView title = alertDialog.findViewById(R.id.dialog_title);
                if (title != null) {
                    if (isWelcome) {
                        title.setText(R.string.dialog_vip_stay_title);
                    } else {
                        title.setText(R.string.dialog_vip_stay_title_normal);
                    }
                }

                TextView confirm = alertDialog.findViewById(R.id.dialog_confirm);
                View close = alertDialog.findViewById(R.id.dialog_close);

                RecyclerView rvFeature = alertDialog.findViewById(R.id.dialog_vip_stay_feature);

                // Subclass customisation runs before the feature grid and button texts are set, so
                // those later settings win over it.
                onStayDialogBinding(viewHelper);

                if (rvFeature != null) {

                    // Large screens get a 6-column grid, and others get 4.
                    int spanCount = ViewUtils.isLargeScreen(activity) ? 6 : 4;
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
                    rvFeature.setLayoutManager(layoutManager);

                    // Eight fixed feature cells are shown in this order. Each pairs an icon with a
                    // label.
                    List<GridCell> itemList = new ArrayList<>();
                    GridCell cell1 = new GridCell(2, R.drawable.vip_stay_feature_theme, R.string.vip_item_themes);
                    itemList.add(cell1);
                    GridCell cell5 = new GridCell(2, R.drawable.vip_stay_feature_reminder, R.string.vip_item_reminder);
                    itemList.add(cell5);
                    GridCell cell7 = new GridCell(2, R.drawable.vip_stay_feature_repeat, R.string.vip_item_repeat);
                    itemList.add(cell7);
                    GridCell cell6 = new GridCell(2, R.drawable.vip_stay_feature_attachment, R.string.vip_item_attachment);
                    itemList.add(cell6);
                    GridCell cell4 = new GridCell(2, R.drawable.vip_stay_feature_widget, R.string.vip_item_widget);
                    itemList.add(cell4);
                    GridCell cell2 = new GridCell(2, R.drawable.vip_stay_feature_record, R.string.vip_item_record);
                    itemList.add(cell2);
                    GridCell cell3 = new GridCell(2, R.drawable.vip_stay_feature_backup, R.string.vip_item_backup);
                    itemList.add(cell3);
                    GridCell cell8 = new GridCell(2, R.drawable.vip_stay_feature_removead, R.string.vip_text_ad);
                    itemList.add(cell8);

                    BaseListAdapter<GridCell> mAdapter = new VipStayAdapter(false);
                    mAdapter.setItems(itemList);
                    rvFeature.setAdapter(mAdapter);
                }

                if (confirm != null) {
                    // With a trial available the confirm button advertises the free trial,
                    // otherwise an unlock.
                    if (hasTrialPeriod) {
                        confirm.setText(R.string.vip_free_title);
                    } else {
                        confirm.setText(R.string.sticker_unlock_now);
                    }
                }

                TextView vipFreeDesc = alertDialog.findViewById(R.id.dialog_vip_free_desc);
                if (vipFreeDesc != null) {
                    vipFreeDesc.setText(R.string.vip_cancel_tip);
                }
                if (close != null) {
                    close.setVisibility(View.VISIBLE);
                    // The close view reuses the dialog listener's close branch, so its events and
                    // navigation match the dialog's other close path.
                    close.setOnClickListener(v -> onStayDialogCloseClicked(eventListener, alertDialog, v));
                }

            } catch (Exception ignored) {
            }
            // Installed outside the try, so the back key is still handled if binding failed.
            alertDialog.setOnKeyListener((dialog, keyCode, event) -> onStayDialogKey(alertDialog, isWelcome, activity, dialog, keyCode, event));

        }
    }

    private boolean onStayDialogKey(AlertDialog alertDialog, boolean isWelcome, Activity activity, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The listener is removed at once. The back key's down and up events would otherwise
            // both trigger logging and navigation.
            alertDialog.setOnKeyListener(null);
            if (isWelcome) {
                EventTracker.getInstance().logEvent("fo_back_dialog_back");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_back");
            // Welcome visitors leave for MainActivity. Others only dismiss the dialog and stay on
            // the purchase screen.
            if ("welcome".equals(fromSource)) {
                BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                VipActivityFirstBanner.this.finish();
            } else {
                DialogHelper.dismissDialogSafely(activity, alertDialog);
            }
            return true;
        }
        // Returning false for other keys leaves them to the dialog's default handling.
        return false;
    }

    // Any value other than 0 is handled as closing the dialog.
    public static void onStayDialogCloseClicked(DialogHelper.DialogClickListener eventListener, AlertDialog alertDialog, View v) {
        eventListener.onButtonClick(alertDialog, 2);
    }

}
