/*
 * A paywall screen built on the A/B-test base activity. It fills prices from cached subscription
 * and one-time product details and starts purchases of the monthly, yearly and lifetime products.
 * getLayoutResId sets newLayoutEnabled as a side effect, and that flag then does three things: the
 * continue button buys the lifetime product, free trials are turned off, and a back press can show
 * a "stay" dialog. Toolbar back and system back both go through handleBackAction, and
 * purchasedFromBackDialog lets onPurchaseSuccess log purchases that began in that dialog.
 */
package app.todolist.activity;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;
import app.analytics.EventTracker;
import app.billing.BillingProducts;
import app.model.GridCell;
import app.todolist.adapter2.VipStayAdapter;
import app.todolist.billing.AppSkuDetails;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;
import app.util.StringUtils;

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

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivityFirstNewList extends VipBaseABTestActivity implements OnPageChangeListener {

    /**
     * Only getLayoutResId sets this. Before the layout id has been requested it is false, so any
     * code that reads it earlier gets the old-layout behaviour.
     */
    public boolean newLayoutEnabled;
    /**
     * This is true only after the stay dialog's buy button is pressed. Every later purchaseSku
     * call sets it back to false.
     */
    public boolean purchasedFromBackDialog;

    @Override
    public boolean allowsFreeTrial() {
        // A free trial is allowed only with the old layout.
        return !newLayoutEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 50% badge is for the old layout only. The welcome branch below replaces it with 30%
        // whatever the layout.
        if (!newLayoutEnabled) {
            setRecommendText(getString(R.string.save_percent, 50));
        }
        // This activity implements OnPageChangeListener, whose callbacks are defined further down.
        setupReminderBanner(this);
        pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.join_vip) + " ");
        pageLayer.setVisibleById(R.id.vip_top_pic, true);
        // The welcome flow swaps in its own title, forces the 30% badge and removes the
        // description from the layout.
        if ("welcome".equals(fromSource)) {
            pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.fo_title) + " ");
            setRecommendText(getString(R.string.save_percent, 30));
            ViewUtils.setVisibleOrGone(findViewById(R.id.vip_desc), false);
        }
    }

    @Override
    public void resetPrices() {
        // The base prices are set first, and only the listed SKUs then overwrite them. A null list
        // is skipped, and any SKU not matched is ignored.
        super.resetPrices();
        List<AppSkuDetails> subsDetails = BillingProducts.loadSubsDetails();
        if (subsDetails != null) {
            for (AppSkuDetails skuDetails : subsDetails) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                // A price of " $9.99 " becomes "$9.99", and a null or empty price becomes "".
                price = StringUtils.isEmpty(price) ? "" : price.trim();
                if ("yearly_20210416".equals(sku)) {
                    updateYearPrice(price);
                    // Only the yearly product also drives the continue button, matching the yearly
                    // purchase that onContinueClick makes on the old layout.
                    updateContinueButton(skuDetails);
                } else if ("monthly_20210623".equals(sku)) {
                    updateMonthPrice(price);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    updateYearOldPrice(price);
                }
            }
        }
        // One-time products come from a separate list and are handled the same way: the current
        // price first, then the full-price entry used as the old price.
        List<AppSkuDetails> inappDetails = BillingProducts.loadInappDetails();
        if (inappDetails != null) {
            for (AppSkuDetails skuDetails : inappDetails) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                price = StringUtils.isEmpty(price) ? "" : price.trim();
                if ("lifetime.purchase_20210413".equals(sku)) {
                    updateOneTimePrice(price);
                } else if ("permannent_fullprice_show".equals(sku)) {
                    updateOneTimeOldPrice(price);
                }
            }
        }
    }

    @Override
    public String getAbTestTagA() {
        return "newlist";
    }

    @Override
    public String getAbTestTagB() {
        // No B tag; only the "newlist" tag is reported.
        return null;
    }

    @Override
    public void onMonthClick() {
        // The plan buttons pass freeTrial true. The continue button and the stay dialog pass
        // false.
        purchaseSku("monthly_20210623", true);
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
    public void onContinueClick() {
        // The new layout sells the lifetime product; the old layout sells the yearly subscription.
        if (newLayoutEnabled) {
            purchaseSku("lifetime.purchase_20210413", false);
        } else {
            purchaseSku("yearly_20210416", false);
        }
    }

    @Override
    public void refreshContinueIcon(ImageView icon) {
        // A null icon is ignored. Refresh shows the icon and starts its animation, and release
        // hides it and stops the animation.
        if (icon != null) {
            ViewUtils.setVisibilityIfChanged(icon, View.VISIBLE);
            ViewUtils.setAnimationRunning(icon, true);
        }
    }

    @Override
    public void releaseContinueIcon(ImageView icon) {
        if (icon != null) {
            ViewUtils.setVisibilityIfChanged(icon, View.GONE);
            ViewUtils.setAnimationRunning(icon, false);
        }
    }

    @Override
    public void loadContinueIcon(ImageView icon) {
        if (icon != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // On API 21 and 22 the animated drawable is not set, so the icon keeps the image it
            // already has.
            if (sdkVersion != 21 && sdkVersion != 22) {
                icon.setImageResource(R.drawable.vip_continue_icon_anim);
            }
        }
    }

    // Fades the top picture out while leaving the first page and back in on the second.
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Example: at position 0 with offset 0.25 the alpha is 0.75, and at position 1 with offset
        // 0.25 it is 0.25. Negative offsets are flipped by sign, and other positions leave the
        // alpha as it is.
        if (position == 0) {
            if (offset > 0) {
                pageLayer.setAlphaById(R.id.vip_top_pic, 1.0f - offset);
            } else {
                pageLayer.setAlphaById(R.id.vip_top_pic, 1.0f + offset);
            }
        } else if (position == 1) {
            if (offset > 0) {
                pageLayer.setAlphaById(R.id.vip_top_pic, offset);
            } else {
                pageLayer.setAlphaById(R.id.vip_top_pic, -offset);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void purchaseSku(String sku, boolean freeTrial) {
        super.purchaseSku(sku, freeTrial);
        // Every purchase start clears the marker, so a later purchase from the plan buttons is not
        // counted as a dialog success. The dialog sets the marker again after it calls this.
        purchasedFromBackDialog = false;
    }

    @Override
    public String getSourceType() {
        return "normal";
    }

    @Override
    public int getLayoutResId() {
        // This is a side effect of asking for the layout, and everything else reads
        // newLayoutEnabled.
        newLayoutEnabled = true;
        return R.layout.activity_vip_first2;
    }

    public boolean isNewLayoutEnabled() {
        return newLayoutEnabled;
    }

    @Override
    public void handleBackPressed(SkinToolbar toolBar) {
        // The toolbar back logs a close event, the system back logs a back event, and both then
        // follow the same path.
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_close");
        }
        handleBackAction();
    }

    @Override
    public void onBackPressed() {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_back");
        }
        handleBackAction();
    }

    public void handleBackAction() {
        // The dialog appears only on the new layout, only for a user with no purchase, and only
        // while isFlagSet is false. The flag is set right after, so a second back press skips the
        // dialog.
        if (isNewLayoutEnabled() && !BillingProducts.hasAnyPurchase() && !isFlagSet) {
            // This trial check is only a first value; showStayDialog narrows it using the yearly
            // product's details.
            final boolean hasFreeTrial = BillingProducts.hasFreeTrialForSku("yearly_20210416");
            showStayDialog(this, hasFreeTrial);
            isFlagSet = true;
        } else if ("welcome".equals(fromSource)) {
            BaseActivity.startActivityWithFrom(this, MainActivity.class, "page_welcome");
            finish();
        } else {
            // super.onBackPressed bypasses this class's override, so no extra back event is logged
            // and there is no loop.
            super.onBackPressed();
        }
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        super.onPurchaseSuccess(sku);
        // The success events fire only when purchasedFromBackDialog is still set, meaning no other
        // purchaseSku call came after the dialog's one.
        if (purchasedFromBackDialog) {
            if ("welcome".equals(fromSource)) {
                EventTracker.getInstance().logEvent("fo_back_dialog_success");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_success");
        }
    }

    public void showStayDialog(final Activity activity, boolean hasFreeTrial) {
        // hasFreeTrial stays true only if the yearly product lists a non-empty free-trial period.
        // If the list is null or has no yearly entry, the value passed in is kept.
        List<AppSkuDetails> subsDetails = BillingProducts.loadSubsDetails();
        if (subsDetails != null) {
            for (AppSkuDetails skuDetails : subsDetails) {
                String sku = skuDetails.getSku();
                if ("yearly_20210416".equals(sku)) {
                    hasFreeTrial = hasFreeTrial && !StringUtils.isEmpty(skuDetails.getFreeTrialPeriod());
                    break;
                }
            }
        }
        final boolean isWelcome = "welcome".equals(fromSource);
        // Id 0 is the buy action, and every other id means close; the close view below sends 2.
        final DialogHelper.DialogClickListener dialogListener = new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int id) {
                if (id == 0) {
                    DialogHelper.dismissDialogSafely(activity, dialog);
                    purchaseSku("yearly_20210416", false);
                    // This must come after purchaseSku, because the override sets the flag to
                    // false.
                    purchasedFromBackDialog = true;
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_bt");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_bt");
                } else {
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_close");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_close");
                    // Welcome users leave for MainActivity. Other users have the dialog dismissed
                    // and then a back press.
                    if ("welcome".equals(fromSource)) {
                        BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                        finish();
                    } else {
                        DialogHelper.dismissDialogSafely(activity, dialog);
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            // This runs the onBackPressed override, so handleBackAction runs
                            // again. isFlagSet is now true, so the dialog is not shown a second
                            // time and the screen goes back.
                            onBackPressed();
                        }
                    }
                }
            }
        };
        // If no dialog is returned, nothing is logged, set up or given a key listener.
        final AlertDialog dialog = DialogHelper.showLayoutDialog(activity, R.layout.dialog_vip_stay, 0, R.id.dialog_confirm, dialogListener);
        if (dialog != null) {
            // Any exception during view setup is swallowed. The dialog then stays open with its
            // layout defaults, and the key listener is still attached.
            try {
                if (isWelcome) {
                    EventTracker.getInstance().logEvent("fo_back_dialog_show");
                }
                EventTracker.getInstance().logEvent("vip_back_dialog_show");

                View contentView = dialog.findViewById(R.id.vip_dialog_root);
                ItemHolder dialogHolder = new ItemHolder(contentView);

                TextView title = dialog.findViewById(R.id.dialog_title);
                if (title != null) {
                    if (isWelcome) {
                        title.setText(R.string.dialog_vip_stay_title);
                    } else {
                        title.setText(R.string.dialog_vip_stay_title_normal);
                    }
                }

                TextView confirm = dialog.findViewById(R.id.dialog_confirm);
                View close = dialog.findViewById(R.id.dialog_close);
                RecyclerView grid = dialog.findViewById(R.id.dialog_vip_stay_feature);

                // The hook runs after the title is set but before the grid and button texts. A
                // subclass can change the title here, but its confirm-button text would be
                // overwritten below.
                customizeDialog(dialogHolder);

                if (grid != null) {
                    // Large screens use 6 columns and others use 4, for the 8 feature cells.
                    int columns = ViewUtils.isLargeScreen(activity) ? 6 : 4;
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, columns, RecyclerView.VERTICAL, false);
                    grid.setLayoutManager(layoutManager);
                    List<GridCell> stayCells = new ArrayList<>();
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_theme, R.string.vip_item_themes));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_reminder, R.string.vip_item_reminder));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_repeat, R.string.vip_item_repeat));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_attachment, R.string.vip_item_attachment));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_widget, R.string.vip_item_widget));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_record, R.string.vip_item_record));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_backup, R.string.vip_item_backup));
                    stayCells.add(new GridCell(2, R.drawable.vip_stay_feature_removead, R.string.vip_text_ad));
                    BaseListAdapter<GridCell> adapter = new VipStayAdapter(false);
                    adapter.setItems(stayCells);
                    grid.setAdapter(adapter);
                }
                if (confirm != null) {
                    // The wording follows the narrowed trial check.
                    if (hasFreeTrial) {
                        confirm.setText(R.string.vip_free_title);
                    } else {
                        confirm.setText(R.string.sticker_unlock_now);
                    }
                }
                TextView freeDesc = dialog.findViewById(R.id.dialog_vip_free_desc);
                if (freeDesc != null) {
                    freeDesc.setText(R.string.vip_cancel_tip);
                }
                if (close != null) {
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close view reuses the listener's close branch by passing 2.
                            dialogListener.onButtonClick(dialog, 2);
                        }
                    });
                }
            } catch (Exception e) {
            }
            // Only the back key is handled here; any other key returns false and gets the default
            // handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The listener is removed on the first back event, so a second event for
                        // the same press cannot log or navigate twice.
                        dialog.setOnKeyListener(null);
                        if (isWelcome) {
                            EventTracker.getInstance().logEvent("fo_back_dialog_back");
                        }
                        EventTracker.getInstance().logEvent("vip_back_dialog_back");
                        if ("welcome".equals(fromSource)) {
                            BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                            finish();
                        } else {
                            // Outside the welcome flow, a back press only closes the dialog and
                            // leaves the user on the paywall. The close button, by contrast, also
                            // goes back.
                            DialogHelper.dismissDialogSafely(activity, dialog);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * This is an empty hook that subclasses can override to restyle the dialog.
     */
    public void customizeDialog(ItemHolder dialogHolder) {
    }
}
