/*
 * Paywall screen that shows subscription and lifetime prices and starts purchases for the monthly,
 * yearly and lifetime SKUs. It can also show a one-time "stay" dialog when the user tries to leave
 * without buying anything. onCreate picks one of two layouts from a stored variant, sizes the
 * feature banner, decorates the toolbar title and wires the click targets, while resetPrices fills
 * the price labels from the billing product lists. Toolbar and system back presses both end in
 * handleBackPress, which either shows the stay dialog (guarded by isFlagSet) or leaves, going to
 * MainActivity when the page came from the welcome flow. The isSet flag ties a purchase started
 * from that dialog to the success events logged in onPurchaseSuccess.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Activity;
import android.graphics.Paint;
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
import app.todolist.adapter2.VipStayAdapter;
import app.billing.BillingProducts;
import app.model.GridCell;
import app.skin.SkinUtils;
import app.todolist.billing.AppSkuDetails;
import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;
import app.resource.ResourceManager;
import app.util.IntentHelper;
import app.util.ScreenUtils;
import app.util.StringUtils;

import com.lorberio.resimpl.skin.data.SkinEntry;
import com.lorberio.resimpl.skin.view.SkinToolbar;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Extends the A/B test paywall base; pageLayer, fromSource, currentEntry and isFlagSet are used
 * here but not declared in this class.
 */
public class VipActivityFirstBanner0711 extends VipBaseABTestActivity {

    /**
     * True when PreferenceStore.getUnsetValue() is 1; read only to choose which welcome "dialog
     * show" event is logged.
     */
    public boolean isWelcomeTheme;
    /**
     * Assigned true in getLayoutResId and never reset in this class; it turns off the free trial,
     * enables the stay dialog and makes the continue button buy the lifetime SKU.
     */
    public boolean isLifetime;
    /**
     * Marks that the pending purchase was started from the stay dialog. purchaseSku clears it and
     * the dialog's confirm handler sets it right after, so onPurchaseSuccess logs the dialog
     * success events only for that purchase.
     */
    public boolean isSet;

    @Override
    public int getLayoutResId() {

        isLifetime = true;

        // Variant 1 selects the test layout and any other value selects the default one; because
        // layoutVariant starts at 1, the test layout is used unless onCreate has stored another
        // value first.
        return layoutVariant == 1 ? R.layout.activity_vip_first_0711_test : R.layout.activity_vip_first_0711;
    }

    @Override
    public boolean allowsFreeTrial() {
        // Returns false once getLayoutResId has run, because isLifetime is set there.
        return !isLifetime;
    }

    @Override
    public String getAbTestTagA() {
        return "banner";
    }

    @Override
    public String getAbTestTagB() {
        return null;
    }

    @Override
    public boolean isLightSkin() {
        return true;
    }

    @Override
    public String getSourceType() {
        return "normal";
    }

    @Override
    public SkinEntry getDefaultEntry() {
        // Sets an orange continue-button gradient on the entry the skin manager returns, then
        // hands that same entry back.
        SkinEntry skinEntry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        skinEntry.setChVipContinueStart("#F77341");
        skinEntry.setChVipContinueEnd("#EB4F13");
        return skinEntry;
    }

    /**
     * Starts at 1 and is overwritten from PreferenceStore at the top of onCreate; both
     * getLayoutResId and setRecommendText branch on it.
     */
    public int layoutVariant = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any call the base makes during creation to getLayoutResId
        // or setRecommendText sees the stored variant instead of the default.
        layoutVariant = PreferenceStore.getDefaultOneIndex();
        super.onCreate(savedInstanceState);

        // Skipped when getLayoutResId has already set isLifetime.
        if (!isLifetime) {
            setRecommendText(getString(R.string.save_percent, 50));
        }
        //设置banner  高度

        int height = ScreenUtils.getScreenHeight() * 3 / 8;

        // The banner height is three-eighths of the screen height and is applied only when it is
        // below the pixel value for 300 dp. For example, a 1600 px screen gives 600 px, which is
        // used only if 300 dp converts to more than 600 px, such as 900 px at 3x density;
        // otherwise the layout keeps its own height.
        int maxHeight = ScreenUtils.dpToPxRounded(300);
        if (height < maxHeight) {
            pageLayer.setStateById(R.id.vip_feature_banner, height, true);
        }

        setupFeatureBanner();

        String title = getString(R.string.fo_title);
        // On Android 10 and later, two spaces are appended and the last one is covered by an
        // ImageSpan of vip_pro, so the title reads as text, a space, then the badge. For a
        // three-letter title the string has five characters and the span covers index 4 to 5;
        // older versions get the plain title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            title += "  ";
            SpannableString spannableString = new SpannableString(title);
            ImageSpan imageSpan = new ImageSpan(this, R.drawable.vip_pro, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            pageLayer.bindTextById(R.id.toolbar_title, spannableString);
        } else {
            pageLayer.bindTextById(R.id.toolbar_title, title);

        }

        // Sets the save-percent text to 30 unconditionally, after the lifetime-dependent call
        // above.
        setRecommendText(getString(R.string.save_percent, 30));

        ViewUtils.setVisibleOrGone(findViewById(R.id.vip_desc), false);
        isWelcomeTheme = PreferenceStore.getUnsetValue() == 1;

        //下划线
        TextView tvTerms = findViewById(R.id.vip_terms);
        TextView tvPolicy = findViewById(R.id.vip_policy);
        TextView tvRestore = findViewById(R.id.vip_toolbar_restore);

        // setFlags replaces the whole paint flag set with underline alone rather than adding
        // underline to the existing flags.
        tvTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRestore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The activity is the listener for all of these views and onClick tells them apart; the
        // restore view is not matched there, so its handling comes only from super.onClick.
        tvTerms.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        pageLayer.setOnClickListenerForIds(this, R.id.vip_month_price_layout1, R.id.vip_year_price_layout1, R.id.vip_onetime_price_layout1);

        // The recommend label's text direction decides the mirroring. In RTL, vip_more1 and
        // vip_more3 are flipped while 2 and 4 are not, and in LTR the reverse holds, so each pair
        // keeps opposite facing in both directions.
        boolean isRtl = ScreenUtils.isRtl(pageLayer.findView(R.id.vip_recommend_text));
        pageLayer.setScaleXById(R.id.vip_more1, isRtl ? -1f : 1f);
        pageLayer.setScaleXById(R.id.vip_more2, isRtl ? 1f : -1f);
        pageLayer.setScaleXById(R.id.vip_more3, isRtl ? -1f : 1f);
        pageLayer.setScaleXById(R.id.vip_more4, isRtl ? 1f : -1f);

        // A stored value of 1 shows the horizontal feedback view and hides the other one; any
        // other value does the opposite.
        if(PreferenceStore.getDefaultOne()==1){
            pageLayer.setVisibleById(R.id.vip_user_feedback,false);
            pageLayer.setVisibleById(R.id.vip_user_feedback_hor,true);
        }else{
            pageLayer.setVisibleById(R.id.vip_user_feedback,true);
            pageLayer.setVisibleById(R.id.vip_user_feedback_hor,false);
        }



    }

    @Override
    public void handleBackPressed(SkinToolbar toolbar) {
        // The toolbar close logs its own welcome event, then shares the system back key's exit
        // logic.
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_close");
        }
        handleBackPress();

    }

    /**
     * Gate for the stay dialog in handleBackPress; it reports isLifetime unchanged.
     */
    public boolean hasLifetimePlan() {
        return isLifetime;
    }

    @Override
    public void onBackPressed() {
        // Also reached from the stay dialog's close path, where it logs this event again and
        // re-enters handleBackPress with isFlagSet already true.
        if ("welcome".equals(fromSource)) {
            EventTracker.getInstance().logEvent("fo_purchase_back");
        }
        handleBackPress();
    }

    public void handleBackPress() {
        // The stay dialog appears only with the lifetime plan on, no purchase made and the flag
        // still clear. isFlagSet is set after showing it, so the next back press takes the exit
        // branch.
        if (hasLifetimePlan() && !BillingProducts.hasAnyPurchase() && !isFlagSet) {
            // The free-trial status of the yearly SKU decides the dialog's confirm-button text.
            boolean hasFreeTrial = BillingProducts.hasFreeTrialForSku("yearly_20210416");
            showStayDialog(VipActivityFirstBanner0711.this, hasFreeTrial);
            isFlagSet = true;
        } else {
            // Leaving a page opened from the welcome flow starts MainActivity tagged
            // "page_welcome" and finishes this one instead of popping back.
            if ("welcome".equals(fromSource)) {
                BaseActivity.startActivityWithFrom(this, MainActivity.class, "page_welcome");
                finish();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; the branches below add the price cards and
        // the two legal links.
        super.onClick(v);
        if (pageLayer.isSameView(v, R.id.vip_month_price_layout1)) {
            onMonthClick();
        } else if (pageLayer.isSameView(v, R.id.vip_year_price_layout1)) {
            onYearClick();
        } else if (pageLayer.isSameView(v, R.id.vip_onetime_price_layout1)) {
            onOneTimeClick();
        } else if (pageLayer.isSameView(v, R.id.vip_policy)) {
            IntentHelper.openUrl(this, "https://www.app-maker.example/about-us/privacy-policy/");
        } else if (pageLayer.isSameView(v, R.id.vip_terms)) {
            IntentHelper.openUrl(this, "https://www.app-maker.example/about-us/terms-of-service/");
        }
    }

    @Override
    public void onMonthClick() {
        // Price-card taps pass true as fromPriceClick, while the continue button and the stay
        // dialog pass false.
        purchaseSku("monthly_20210623", true);
    }

    @Override
    public void onYearClick() {
        purchaseSku("yearly_20210416", true);
    }

    @Override
    public void onOneTimeClick() {
        purchaseSku("lifetime.purchase_20210413", true);
    }

    @Override
    public void onContinueClick() {
        // With isLifetime set, continue buys the lifetime SKU; otherwise it buys the yearly one.
        if (isLifetime) {
            purchaseSku("lifetime.purchase_20210413", false);
        } else {
            purchaseSku("yearly_20210416", false);
        }
    }

    @Override
    public void purchaseSku(String sku, boolean fromPriceClick) {
        // isSet is cleared after the base starts the purchase, so the stay dialog must set it
        // after calling this method, not before.
        super.purchaseSku(sku, fromPriceClick);
        isSet = false;
    }

    @Override
    public void loadContinueIcon(ImageView ivContinueIcon) {
        if (ivContinueIcon != null) {
            // Any other level, including those below 21, gets the animated drawable.
            int sdk = Build.VERSION.SDK_INT;
            // API 21 and 22 keep the static icon
            if (sdk != 21 && sdk != 22) {
                ivContinueIcon.setImageResource(R.drawable.vip_continue_icon_anim);
            }
        }
    }

    @Override
    public void refreshContinueIcon(ImageView ivContinueIcon) {
        if (ivContinueIcon != null) {
            // Shows the icon and starts its animation; releaseContinueIcon below undoes both.
            ViewUtils.setVisibilityIfChanged(ivContinueIcon, View.VISIBLE);
            ViewUtils.setAnimationRunning(ivContinueIcon, true);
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
        // The base reset runs first; the loops then overwrite labels only for the SKUs they
        // recognise and ignore the rest.
        super.resetPrices();

        List<AppSkuDetails> subsSkuDetail = BillingProducts.loadSubsDetails();
        if (subsSkuDetail != null) {
            for (AppSkuDetails skuDetails : subsSkuDetail) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                // A null or empty price becomes an empty label; any other price is trimmed.
                price = StringUtils.isEmpty(price) ? "" : price.trim();
                if ("yearly_20210416".equals(sku)) {
                    updateYearPrice(price);
                    // Only the yearly SKU updates the continue button, which receives its full
                    // details.
                    updateContinueButton(skuDetails);
                } else if ("monthly_20210623".equals(sku)) {
                    updateMonthPrice(price);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    updateYearOldPrice(price);
                }
            }
        }

        // In-app products are processed after subscriptions, so their old-price writes land last.
        List<AppSkuDetails> inappSkuDetail = BillingProducts.loadInappDetails();
        if (inappSkuDetail != null) {
            for (AppSkuDetails skuDetails : inappSkuDetail) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                price = StringUtils.isEmpty(price) ? "" : price.trim();
                if ("lifetime.purchase_20210413".equals(sku)) {
                    updateOneTimePrice(price);
                } else if ("permannent_fullprice_show".equals(sku)) {
                    updateOneTimeOldPrice(price);
                } else if ("yearly_vip_fullprice_show_20210917".equals(sku)) {
                    updateYearOldPrice(price);
                }
            }
        }
    }

    @Override
    public void setRecommendText(String text) {
        // Variant 1 layouts carry two save labels, tv_save and tv_save1, and both get the same
        // text. pageLayer is null-checked, so a call made before it exists does nothing.
        if (layoutVariant == 1) {
            if (pageLayer != null) {
                pageLayer.bindTextById(R.id.tv_save, text);
                pageLayer.bindTextById(R.id.tv_save1, text);
            }
        } else {
            super.setRecommendText(text);
        }
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        super.onPurchaseSuccess(sku);
        // Success events are logged only when the purchase came from the stay dialog's confirm
        // button; purchases from the welcome flow log one extra event.
        if (isSet) {
            if ("welcome".equals(fromSource)) {
                EventTracker.getInstance().logEvent("fo_back_dialog_success");
            }
            EventTracker.getInstance().logEvent("vip_back_dialog_success");
        }
    }


    public void applyDialogBackground(ItemHolder itemHolder) {
        // The panel gets a top-to-bottom three-color gradient with corner 8. The button string
        // uses vipContinueStart and vipContinueEnd where the panel string has hex colors, and both
        // strings are parsed with currentEntry.
        String dialogGradient = "shape_rect_orientation:t2b_gradient:#E7F0FF:#D9E8FF:#E4EEFD_corners:8";
        String dialogBtn = "shape_rect_orientation:l2r_gradient:vipContinueStart:vipContinueEnd_corners:24";
        itemHolder.setBackgroundDrawableById(R.id.dialog_bg, SkinUtils.parseDrawable(this, currentEntry, dialogGradient));
        itemHolder.setBackgroundDrawableById(R.id.dialog_confirm, SkinUtils.parseDrawable(this, currentEntry, dialogBtn));

    }

    public void showStayDialog(final Activity activity, final boolean hasFreeTrial) {
        // Captured once and used for event names; the navigation checks below read fromSource
        // again.
        final boolean isWelcome = "welcome".equals(fromSource);
        int xml = R.layout.dialog_vip_stay;
        final DialogHelper.DialogClickListener clickListener = new DialogHelper.DialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog dialog, int button) {
                // Button 0 is the confirm action; every other value, including the 2 sent by the
                // close view, takes the close branch.
                if (button == 0) {
                    DialogHelper.dismissDialogSafely(activity, dialog);
                    // isSet is set after purchaseSku because purchaseSku clears it.
                    purchaseSku("yearly_20210416", false);
                    isSet = true;
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_bt");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_bt");

                } else {//点击关闭
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_close");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_close");

                    // From the welcome flow, close opens MainActivity and finishes without
                    // dismissing the dialog first. Otherwise the dialog is dismissed and, if the
                    // activity is still alive, onBackPressed runs again, which now exits because
                    // isFlagSet is true.
                    if ("welcome".equals(fromSource)) {
                        BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                        finish();
                    } else {
                        DialogHelper.dismissDialogSafely(activity, dialog);
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            onBackPressed();
                        }
                    }
                }
            }
        };
        // If the helper returns null, no show events are logged and no listeners are attached.
        AlertDialog dialog = DialogHelper.showLayoutDialog(activity, xml, 0, R.id.dialog_confirm, clickListener);
        if (dialog != null) {
            // Any exception thrown in this setup is dropped, and the back-key listener below is
            // attached either way.
            try {
                //埋点
                //如果是 welcome 这里要加一个状态
                if (isWelcome) {
                    // A welcome-flow show logs a themed or plain variant plus a general welcome
                    // event; every show logs the generic event.
                    if (isWelcomeTheme) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_show_welcometheme");
                    } else {
                        EventTracker.getInstance().logEvent("fo_back_dialog_show_welcome");
                    }
                    EventTracker.getInstance().logEvent("fo_back_dialog_show");
                }
                EventTracker.getInstance().logEvent("vip_back_dialog_show");

                View dialog_view = dialog.findViewById(R.id.vip_dialog_root);//整个根布局
                ItemHolder itemHolder1 = new ItemHolder(dialog_view);
                TextView title = dialog.findViewById(R.id.dialog_title);//标题
                if (title != null) {
                    if (isWelcome) {
                        title.setText(R.string.dialog_vip_stay_title);
                    } else {
                        title.setText(R.string.dialog_vip_stay_title_normal);
                    }
                }
                TextView confirmButton = dialog.findViewById(R.id.dialog_confirm);//按钮
                View cancerClose = dialog.findViewById(R.id.dialog_close);

                RecyclerView recyclerView = dialog.findViewById(R.id.dialog_vip_stay_feature);

                // The backgrounds are applied through an ItemHolder that wraps the dialog's root
                // view.
                applyDialogBackground(itemHolder1);
                if (recyclerView != null) {
                    // Six columns on large screens and four otherwise, for eight feature cells
                    // that each pass 2 as their first argument.
                    int spanCount = ViewUtils.isLargeScreen(activity) ? 6 : 4;
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    List<GridCell> list = new ArrayList<>();
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_theme, R.string.vip_item_themes));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_reminder, R.string.vip_item_reminder));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_repeat, R.string.vip_item_repeat));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_attachment, R.string.vip_item_attachment));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_widget, R.string.vip_item_widget));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_record, R.string.vip_item_record));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_backup, R.string.vip_item_backup));
                    list.add(new GridCell(2, R.drawable.vip_stay_feature_removead, R.string.vip_text_ad));
                    BaseListAdapter<GridCell> adapter = new VipStayAdapter(false);
                    adapter.setItems(list);
                    recyclerView.setAdapter(adapter);
                }

                if (confirmButton != null) {
                    // The confirm text follows the free-trial flag that handleBackPress passed in.
                    if (hasFreeTrial) {
                        confirmButton.setText(R.string.vip_free_title);
                    } else {
                        confirmButton.setText(R.string.sticker_unlock_now);
                    }
                }
                TextView mTipText = dialog.findViewById(R.id.dialog_vip_free_desc);
                if (mTipText != null) {
                    mTipText.setText(R.string.vip_cancel_tip);
                }

                // The close view is forced visible and routed through the same listener with
                // button 2, so it takes the close branch.
                if (cancerClose != null) {
                    cancerClose.setVisibility(View.VISIBLE);
                    cancerClose.setOnClickListener(v -> {
                        clickListener.onButtonClick(dialog, 2);
                    });
                }

            } catch (Exception e) {
            }
            // The listener removes itself on the first back key, so a later key event does not log
            // or navigate again, and returning true consumes this event. Outside the welcome flow
            // the dialog is only dismissed and the user stays on this screen.
            dialog.setOnKeyListener((di, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.setOnKeyListener(null);
                    if (isWelcome) {
                        EventTracker.getInstance().logEvent("fo_back_dialog_back");
                    }
                    EventTracker.getInstance().logEvent("vip_back_dialog_back");
                    if ("welcome".equals(fromSource)) {
                        BaseActivity.startActivityWithFrom(activity, MainActivity.class, "page_welcome");
                        finish();
                    } else {
                        DialogHelper.dismissDialogSafely(activity, dialog);
                    }
                    return true;
                }
                return false;
            });
        }
    }


}
