/*
 * Drives the paid-upgrade screen. onCreate builds the header, the toolbar titles and a
 * free-versus-pro comparison table, resetPrices copies cached store prices into the plan views,
 * and each plan click ends in purchaseSku. Leaving the page goes through exitWithDialog, which can
 * show a stay dialog once, offering the yearly plan before navigating away. The purchased flag
 * links that dialog to onPurchaseSuccess. A fromSource of "welcome" switches titles, analytics
 * events and the exit target (MainActivity) throughout.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;
import app.billing.BillingProducts;
import app.model.GridCell;
import app.todolist.adapter2.VipStayAdapter;
import app.todolist.billing.AppSkuDetails;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;
import app.todolist.view.VipFeatureSheetView;
import app.util.StringUtils;

import com.lorberio.libbase.ui.view.MyNestedScrollView;
import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class VipActivity extends VipBaseABTestActivity implements OnPageChangeListener {
    /**
     * Header images. applyScrollOffset shifts both of them together, while only topPic is mirrored
     * for RTL and faded by onPageScrolled.
     */
    public ImageView topPic;
    public ImageView topPic1;
    /**
     * Set to true only in getLayoutResId. It picks the continue-button SKU, decides whether a free
     * trial is allowed and whether the stay dialog can appear.
     */
    public boolean isLifetime;
    /**
     * True only while the latest purchase was started from the stay dialog's confirm button.
     * purchaseSku clears it, and the dialog sets it after its call.
     */
    public boolean purchased;

    /**
     * Moves both header images up by the scroll distance, so scrolling 120 px gives each a
     * translationY of -120 and keeps them in step with the content.
     */
    private void applyScrollOffset(int offset) {
        topPic.setTranslationY(-offset);
        topPic1.setTranslationY(-offset);
    }

    @Override
    public void purchaseSku(String sku, boolean monthPurchase) {
        super.purchaseSku(sku, monthPurchase);
        // Clears the stay-dialog marker for every purchase, so a plan bought from the page buttons
        // does not log dialog-success events.
        purchased = false;
    }

    @Override
    public void onPurchaseSuccess(String pid) {
        super.onPurchaseSuccess(pid);
        // Logs the dialog-success events only when the purchase came from the stay dialog. The
        // welcome-specific event is logged in addition to the general one.
        if (purchased) {
            if ("welcome".equals(fromSource)) {
                EventTracker.getInstance().logEvent("fo_back_dialog_success");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_success");
        }
    }

    public boolean isLifetimeUser() {
        return isLifetime;
    }

    @Override
    public boolean allowsFreeTrial() {
        return !isLifetime;
    }

    /**
     * Matches each cached subscription and one-time product to its view by SKU. A missing or empty
     * price becomes an empty string, and other prices are trimmed. The yearly SKU also updates the
     * continue button, and the fullprice_show SKUs feed the old-price views. Null lists are
     * skipped and unknown SKUs are ignored.
     */
    @Override
    public void resetPrices() {
        super.resetPrices();
        List<AppSkuDetails> subsDetails = BillingProducts.loadSubsDetails();
        if (subsDetails != null) {
            for (AppSkuDetails info : subsDetails) {
                final String sku = info.getSku();
                final String price = StringUtils.isEmpty(info.getPrice()) ? "" : info.getPrice().trim();
                if ("yearly_20210416".equals(sku)) {
                    updateYearPrice(price);
                    updateContinueButton(info);
                } else if ("monthly_20210623".equals(sku)) {
                    updateMonthPrice(price);
                }else if("yearly_vip_fullprice_show_20210917".equals(sku)){
                    updateYearOldPrice(price);
                }
            }
        }

        List<AppSkuDetails> inappDetails = BillingProducts.loadInappDetails();
        if (inappDetails != null) {
            for (AppSkuDetails info : inappDetails) {
                final String sku = info.getSku();
                final String price = StringUtils.isEmpty(info.getPrice()) ? "" : info.getPrice().trim();
                if ("lifetime.purchase_20210413".equals(sku)) {
                    updateOneTimePrice(price);
                }else if("permannent_fullprice_show".equals(sku)) {
                    updateOneTimeOldPrice(price);
                }
            }
        }
    }

    /**
     * The toolbar close and the system back both log a welcome-only event and then share
     * exitWithDialog.
     */
    @Override
    public void handleBackPressed(SkinToolbar toolbar) {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_close");
        }
        exitWithDialog();
    }

    @Override
    public void onBackPressed() {
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_back");
        }
        exitWithDialog();
    }

    /**
     * Shows the stay dialog only for a lifetime-layout user with no purchase, and only the first
     * time: isFlagSet is set after showing, so the next back press falls through. A welcome launch
     * then opens MainActivity tagged page_welcome and finishes. Otherwise the superclass's back
     * handling runs, which does not re-enter this class's onBackPressed.
     */
    public void exitWithDialog() {
        if (isLifetimeUser() && !BillingProducts.hasAnyPurchase()) {
            if (!isFlagSet) {
                showStayDialog(this, BillingProducts.hasFreeTrial("yearly_20210416"));
                isFlagSet = true;
                return;
            }
        }
        if ("welcome".equals(fromSource)) {
            BaseActivity.startActivityWithFrom(this, MainActivity.class, "page_welcome");
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hook called with the stay dialog's root holder, after the title is set and before the
     * feature grid is filled. It is empty here, and subclasses restyle the dialog through it.
     */
    public void styleDialog(ItemHolder h) {
    }

    /**
     * The free trial is offered only if the caller asks for it and the cached yearly SKU has a
     * non-empty trial period. If that SKU is absent from the cache, the caller's value stands.
     */
    public void showStayDialog(Activity context, boolean hasFreeTrial) {
        boolean finalHasFreeTrial = hasFreeTrial;
        List<AppSkuDetails> subsDetails = BillingProducts.loadSubsDetails();
        if (subsDetails != null) {
            for (AppSkuDetails info : subsDetails) {
                final String sku = info.getSku();
                if ("yearly_20210416".equals(sku)) {
                    finalHasFreeTrial = hasFreeTrial && !StringUtils.isEmpty(info.getFreeTrialPeriod())
                    ;
                    break;
                }
            }
        }
        final boolean isWelcome = "welcome".equals(fromSource);
        DialogHelper.DialogClickListener listener = new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int which) {
                // Index 0 is the confirm button. Any other value, including the 2 sent by the
                // close view, is treated as a close.
                if (which == 0) {
                    DialogHelper.dismissDialogSafely(context, dialog);
                    purchaseSku("yearly_20210416", false);
                    // Set after purchaseSku, because purchaseSku clears this flag itself.
                    purchased = true;
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_bt");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_bt");
                } else {
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_close");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_close");
                    // A non-welcome close dismisses the dialog and re-enters onBackPressed. Since
                    // isFlagSet is already true, exitWithDialog skips the dialog and performs the
                    // normal back, guarded against a finishing or destroyed activity.
                    if ("welcome".equals(fromSource)) {
                        BaseActivity.startActivityWithFrom(context, MainActivity.class, "page_welcome");
                        finish();
                    } else {
                        DialogHelper.dismissDialogSafely(context, dialog);
                        if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                            onBackPressed();
                        }
                    }
                }
            }
        };

        AlertDialog dialog = DialogHelper.showLayoutDialog(context, R.layout.dialog_vip_stay,
                0, R.id.dialog_confirm, listener);
        if (dialog != null) {
            // Any failure while filling the dialog views is swallowed, so the key listener below
            // is still installed.
            try {
                if (isWelcome) {
                    EventTracker.getInstance().logEvent("fo_back_dialog_show");
                }
                EventTracker.getInstance().logEvent("vip_back_dialog_show");
                View dialogRoot = dialog.findViewById(R.id.vip_dialog_root);
                final ItemHolder h = new ItemHolder(dialogRoot);
                TextView titleTv = dialog.findViewById(R.id.dialog_title);
                if(titleTv!=null){
                    if(isWelcome){
                        titleTv.setText(R.string.dialog_vip_stay_title);
                    }else {
                        titleTv.setText(R.string.dialog_vip_stay_title_normal);
                    }
                }
                TextView confirmTv = dialog.findViewById(R.id.dialog_confirm);
                View closeView = dialog.findViewById(R.id.dialog_close);
                final RecyclerView rv = dialog.findViewById(R.id.dialog_vip_stay_feature);
                styleDialog(h);
                if (rv != null) {
                    // Four columns normally, six when ViewUtils reports a large screen.
                    int spanCount = 4;
                    if (ViewUtils.isLargeScreen(context)) {
                        spanCount = 6;
                    }
                    rv.setLayoutManager(new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false));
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
                    rv.setAdapter(adapter);
                }
                if (confirmTv != null) {
                    // The button text promises a free trial only when finalHasFreeTrial survived
                    // the SKU check above.
                    if (finalHasFreeTrial) {
                        confirmTv.setText(R.string.vip_free_title);
                    } else {
                        confirmTv.setText(R.string.sticker_unlock_now);
                    }
                }
                TextView descTv = dialog.findViewById(R.id.dialog_vip_free_desc);
                if (descTv != null) {
                    descTv.setText(R.string.vip_cancel_tip);
                }
                if (closeView != null) {
                    closeView.setVisibility(View.VISIBLE);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onButtonClick(dialog, 2);
                        }
                    });
                }

            } catch (Exception ex) {
            }
            // Handles the back key while the dialog is up. The listener removes itself first, so
            // repeated key events do not log or navigate twice. Returning true consumes the key.
            // Welcome launches go to MainActivity; other launches only dismiss the dialog, leaving
            // the user on this page.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.setOnKeyListener(null);
                            if (isWelcome) {
                                EventTracker.getInstance().logEvent("fo_back_dialog_back");
                            }
                            EventTracker.getInstance().logEvent("vip_back_dialog_back");
                            if ("welcome".equals(fromSource)) {
                                BaseActivity.startActivityWithFrom(context, MainActivity.class, "page_welcome");
                                finish();
                            } else {
                                DialogHelper.dismissDialogSafely(context, dialog);
                            }
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void loadContinueIcon(ImageView img) {
        // The animated continue icon is not set on API 21 or 22, so on those versions the image
        // keeps whatever it already had.
        if (img != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            img.setImageResource(R.drawable.vip_continue_icon_anim);
        }
    }

    @Override
    public void refreshContinueIcon(ImageView img) {
        // refreshContinueIcon shows the icon and starts its animation; releaseContinueIcon is the
        // matching hide-and-stop call.
        if (img != null) {
            ViewUtils.setVisibilityIfChanged(img, View.VISIBLE);
            ViewUtils.setAnimationRunning(img, true);
        }
    }

    @Override
    public void releaseContinueIcon(ImageView img) {
        if (img != null) {
            ViewUtils.setVisibilityIfChanged(img, View.GONE);
            ViewUtils.setAnimationRunning(img, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topPic = findViewById(R.id.vip_top_pic);
        topPic1 = findViewById(R.id.vip_top_pic1);
        // Mirrors topPic and the four decoration views for right-to-left layouts. vip_more2 and
        // vip_more4 get the opposite scale of vip_more1 and vip_more3, so each pair always faces
        // opposite ways.
        boolean isRtl = ViewUtils.isRtl(topPic);
        topPic.setScaleX(isRtl ? -1.0f : 1.0f);
        pageLayer.setScaleXById(R.id.vip_more1, isRtl ? -1.0f : 1.0f);
        pageLayer.setScaleXById(R.id.vip_more2, isRtl ? 1.0f : -1.0f);
        pageLayer.setScaleXById(R.id.vip_more3, isRtl ? -1.0f : 1.0f);
        pageLayer.setScaleXById(R.id.vip_more4, isRtl ? 1.0f : -1.0f);

        // Shows the 50 percent recommend text only if isLifetime is still false at this point,
        // which depends on whether getLayoutResId has already run.
        if (!isLifetime) {
            setRecommendText(getString(R.string.save_percent, 50));
        }

        setupReminderBanner(this);
        topPic.setVisibility(View.VISIBLE);
        pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.join_vip) + " ");

        MyNestedScrollView scrollView = findViewById(R.id.vip_scroll);
        if (scrollView != null && topPic != null) {
            // Hooks up the parallax; this is skipped when the layout has no scroll view.
            scrollView.setMyOnScrollChangeListener((offset) -> applyScrollOffset(offset));
        }
        // Welcome launches replace the title and recommend text set above and hide the
        // description. This block must come after those calls so that its values win.
        if ("welcome".equals(fromSource)) {
            pageLayer.bindTextById(R.id.toolbar_title, getString(R.string.fo_title) + " ");
            setRecommendText(getString(R.string.save_percent, 30));
            ViewUtils.setVisibleOrGone(findViewById(R.id.vip_desc), false);
        }

        String text = getString(R.string.vip_text_all);
        // From Android Q on, the sub-title gets two trailing spaces and the last one is covered by
        // the pro badge image, leaving one space between the text and the badge. Older versions
        // show the plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String placeholder = "  ";
            SpannableString spannableString = new SpannableString(text + placeholder);
            ImageSpan imageSpan = new ImageSpan(this, R.drawable.vip_pro, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.toolbar_title_sub, spannableString);
        } else {
            pageLayer.bindTextById(R.id.toolbar_title_sub, text);
        }

        VipFeatureSheetView listView = findViewById(R.id.vip_feature_listview);

        // Rows for the comparison sheet: a header with free and pro labels, then one row per
        // feature with a free value and a pro value, each given either as text or as a cross or
        // tick drawable.
        ArrayList<GridCell> cells = new ArrayList<>();
        String tvChecklimited = getString(R.string.vip_limited);
        String tvEnhanced = getString(R.string.vip_enhanced);
        String tvFree = getString(R.string.vip_free);
        String tvPro = getString(R.string.general_pro);
        cells.add(new GridCell(4, R.string.vip_features, tvFree, tvPro));
        cells.add(new GridCell(4, R.string.vip_feature_tasks, tvChecklimited, R.drawable.icon_done_24dp_round));
        cells.add(new GridCell(4, R.string.vip_feature_reminders, tvChecklimited, tvEnhanced));
        cells.add(new GridCell(4, R.string.vip_feature_repeated, tvChecklimited, tvEnhanced));

        cells.add(new GridCell(4, R.string.vip_feature_ringtone, R.drawable.icon_close_24dp, R.drawable.icon_done_24dp_round));
        cells.add(new GridCell(4, R.string.vip_item_reminder, R.drawable.icon_close_24dp, R.drawable.icon_done_24dp_round));

        // Counts are formatted as text, giving for example 4 against 30+ themes and 2 against 50+
        // widget styles.
        cells.add(new GridCell(4, R.string.vip_feature_themes, StringUtils.format("%d", 4), StringUtils.format("%d+", 30)));
        cells.add(new GridCell(4, R.string.vip_feature_widget_style, StringUtils.format("%d", 2), StringUtils.format("%d+", 50)));
        cells.add(new GridCell(4, R.string.vip_feature_templates, R.drawable.icon_close_24dp, R.drawable.icon_done_24dp_round));
        cells.add(new GridCell(4, R.string.vip_feature_Attachments, R.drawable.icon_close_24dp, R.drawable.icon_done_24dp_round));

        cells.add(new GridCell(4, R.string.vip_text_ad, R.drawable.icon_close_24dp, R.drawable.icon_done_24dp_round));

        listView.setDataList(cells);
    }


    @Override
    public void onPageScrolled(int position, float positionOffSet, int positionOffsetPixels) {
        // Fades topPic as the pager is swiped. On page 0 an offset of 0.3 gives alpha 0.7; on page
        // 1 the same offset gives 0.3. Negative offsets are mirrored by the else branches, and
        // other positions leave the alpha unchanged.
        if (position == 0) {
            if (positionOffSet > 0.0f) {
                topPic.setAlpha(1.0f - positionOffSet);
            } else {
                topPic.setAlpha(positionOffSet + 1.0f);
            }

        } else if (position == 1) {
            if (positionOffSet > 0.0f) {
                topPic.setAlpha(positionOffSet);
            } else {
                topPic.setAlpha(-positionOffSet);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    /**
     * The direct plan buttons pass true as the second purchaseSku argument, while onContinueClick
     * and the stay dialog pass false.
     */
    @Override
    public void onMonthClick() {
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

    /**
     * Continue buys the one-time product for a lifetime-layout user and the yearly subscription
     * otherwise.
     */
    @Override
    public void onContinueClick() {
        if (isLifetime) {
            purchaseSku("lifetime.purchase_20210413", false);
        } else {
            purchaseSku("yearly_20210416", false);
        }
    }

    /**
     * This page has no A/B tags; both getters return null.
     */
    @Override
    public String getAbTestTagA() {
        return null;
    }

    @Override
    public String getAbTestTagB() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "normal";
    }

    /**
     * Besides returning the layout, this marks the screen as the lifetime variant. It is the only
     * place isLifetime becomes true, so a subclass that overrides this without calling super
     * leaves isLifetime false.
     */
    @Override
    public int getLayoutResId() {
        isLifetime = true;
        return R.layout.activity_vip_normal_0810;
    }
}
