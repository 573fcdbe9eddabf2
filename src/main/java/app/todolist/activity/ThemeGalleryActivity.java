/*
 * Runs the welcome-flow theme picker: a looping gallery banner of the preset skins. The centered
 * page becomes currentEntry2, which sets a blurred full-screen backdrop and the skin colors of the
 * buttons and title. Banner taps, the use button and the later button all go through applyEntry.
 * An unpurchased premium skin goes to the purchase screen under request code 1100, a skin not yet
 * downloaded stops the flow, and any other skin is saved before the picker leaves through
 * finishWelcome. finishWelcome clears the welcome flag and opens the main screen for buyers or the
 * purchase screen otherwise, and a back press also ends in it.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.todolist.adapter2.ThemeFirstAdapter;
import app.todolist.MainApplication;
import app.billing.BillingProducts;
import blur.BlurProcessor;
import app.util.ScreenUtils;
import app.resource.ResourceManager;
import app.skin.BitmapRequest;
import app.skin.SkinUtils;
import app.todolist.util.PreferenceStore;
import app.todolist.util.BitmapUtils;
import app.todolist.util.NetworkUtils;
import app.todolist.util.ViewUtils;
import app.widget.WidgetUpdater;

import com.lorberio.resimpl.skin.data.SkinEntry;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class ThemeGalleryActivity extends BaseActivity {
    
    public Banner bannerView;
    /**
     * Index into the adapter's list, not the banner's internal index; initBanner sets it to 1 and
     * each page selection overwrites it.
     */
    public int currentPosition = 0;
    /**
     * Entry shown at the centered page; loadBackground and the use button read it, so it must be
     * set before either runs.
     */
    public SkinEntry currentEntry2;
    /**
     * Premium entry kept while the purchase screen is open, so onActivityResult can apply it once
     * a purchase exists.
     */
    public SkinEntry pendingPremiumEntry;
    /**
     * Last bitmap handed to setBlurBackground, compared by reference so the same object is not
     * blurred twice.
     */
    public Bitmap lastBlurBitmap;
    
    @Override
    public boolean isLightSkin() {
        return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1100 is the code applyEntry passes when it starts the purchase screen; if the user comes
        // back without buying, nothing happens and the picker stays open.
        if (requestCode == 1100) {
            if (BillingProducts.hasAnyPurchase() && pendingPremiumEntry != null) {
                applyEntry(pendingPremiumEntry);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back counts as finishing the welcome: after the default back handling the welcome flag
        // is cleared and the main or purchase screen is started.
        finishWelcome();
        EventTracker.getInstance().logEvent("fo_welcome_theme_back");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_gallery);
        
        initBanner();
        EventTracker.getInstance().logEvent("fo_welcome_theme_show");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The continue icon animates only between onResume and onStop, so it does not run while
        // the screen is hidden.
        showContinueIcon(findViewById(R.id.vip_continue_icon));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        hideContinueIcon(findViewById(R.id.vip_continue_icon));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void onBannerClick(SkinEntry entry, int position) {
        // The theme is applied before the click events are logged; for an unpurchased premium skin
        // this has already opened the purchase screen.
        applyEntry(entry);
        if (entry.isPremium()) {
            EventTracker.getInstance().logEvent("fo_welcome_theme_picture_pro_click");
        } else {
            EventTracker.getInstance().logEvent("fo_welcome_theme_picture_free_click");
        }
        EventTracker.getInstance().logEvent("fo_welcome_theme_picture_click");
    }
    
    private void onUseClick(View view) {
        // Uses the centered entry rather than a tapped item; applyEntry treats null as skipping
        // theme selection, and the null check keeps the logging from failing in that case.
        applyEntry(currentEntry2);
        if (currentEntry2 != null && currentEntry2.isPremium()) {
            EventTracker.getInstance().logEvent("fo_welcome_theme_use_pro_click");
        } else {
            EventTracker.getInstance().logEvent("fo_welcome_theme_use_free_click");
        }
        EventTracker.getInstance().logEvent("fo_welcome_theme_use_click");
    }
    
    private void onLaterClick(View view) {
        // Null skips every skin step in applyEntry and goes straight to finishWelcome and finish.
        applyEntry(null);
        EventTracker.getInstance().logEvent("fo_welcome_theme_later_click");
    }
    
    public void initBanner() {
        setContinueIconImage(findViewById(R.id.vip_continue_icon));
        
        bannerView = findViewById(R.id.bn_main);
        List<SkinEntry> source = ResourceManager.getSkin().getPresetSkins();
        currentPosition = 0;
        
        // copy is what the adapter shows; it is refilled from source after source is rotated, so
        // both hold the same order.
        List<SkinEntry> copy = new ArrayList<>(source);
        if (currentPosition < source.size()) {
            // currentPosition was just set to 0, so this branch runs for any non-empty list: the
            // index moves to 1 and the source list is rotated by one, so the banner opens at index
            // 1 of the rotated list.
            if (currentPosition == 0) {
                currentPosition++;
                ViewUtils.rotateList(source, 1);
                copy.clear();
                copy.addAll(source);
            } else if (currentPosition == source.size() - 1) {
                currentPosition--;
                ViewUtils.rotateList(source, -1);
                copy.clear();
                copy.addAll(source);
            }
            // Sets the starting entry before the adapter and listener exist, so the bindEntry call
            // at the end of this method has an entry to draw.
            currentEntry2 = copy.get(currentPosition);
        }
        ThemeFirstAdapter themeAdapter = new ThemeFirstAdapter(copy);
        // Banner taps pass the tapped entry, which may differ from the centered currentEntry2.
        themeAdapter.setClickListener(this::onBannerClick);
        bannerView.setBannerGalleryEffect(45, 12);
        bannerView.setAdapter(themeAdapter, true);
        bannerView.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
            }
            
            @Override
            public void onPageSelected(int position) {
                // Each page change stores the new index and entry, then redraws. loadBackground
                // runs here and again inside bindEntry, and setBlurBackground skips the second
                // blur if the same bitmap object comes back.
                currentPosition = position;
                currentEntry2 = themeAdapter.getData(position);
                loadBackground();
                bindEntry(currentEntry2);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            
            }
        });
        // The real index is mapped to the banner's internal index, which is one more when the
        // banner loops. False jumps there without animation.
        bannerView.setCurrentItem(bannerView.isInfiniteLoop() ? currentPosition + 1 : currentPosition, false);
        
        pageLayer.setOnClickListenerById(R.id.theme_btn_layout, this::onUseClick);
        pageLayer.setOnClickListenerById(R.id.layout_use_latter, this::onLaterClick);
        bindEntry(currentEntry2);
    }
    
    public final void finishWelcome() {
        PreferenceStore.setNeedToWelcome(false);
        // Buyers go straight to the main activity; everyone else sees the purchase screen tagged
        // welcome.
        if (BillingProducts.hasAnyPurchase()) {
            BaseActivity.startActivityWithFrom(this, MainActivity.class, "welcome");
        } else {
            BaseActivity.startVip(this, "welcome");
        }
    }
    
    public final void loadBackground() {
        BitmapRequest params = new BitmapRequest().setWidth(ScreenUtils.getScreenWidth()).setHeight(ScreenUtils.getScreenHeight()).setGravity(-1);
        // Skins of type 3 take their backdrop from the mainTexture image and all others from
        // calendarImg; the request is sized to the full screen.
        String key = currentEntry2.getType() == 3 ? "mainTexture" : "calendarImg";
        setBlurBackground(R.id.iv_bgCurrent, SkinUtils.getSkinBitmap(this, currentEntry2, key, params));
    }
    
    public void setBlurBackground(int i, Bitmap bitmap) {
        // Only a bitmap object different from the last one is processed. lastBlurBitmap is updated
        // even when the new bitmap is unusable, so the same unusable bitmap is not checked again.
        if (lastBlurBitmap == null || lastBlurBitmap != bitmap) {
            lastBlurBitmap = bitmap;
            if (BitmapUtils.isUsable(bitmap)) {
                // The blurred copy goes into the view, while the stored reference stays the
                // unblurred source, so later comparisons match what getSkinBitmap returns.
                Bitmap blurBitmap = BlurProcessor.getInstance(MainApplication.getInstance()).blur(bitmap, 25);
                pageLayer.setImageBitmapById(i, blurBitmap);
            }
        }
    }
    
    public final void applyEntry(SkinEntry selectedEntry) {
        if (selectedEntry != null) {
            EventTracker.getInstance().logEvent("setting_theme_apply_click");
            // An unpurchased premium skin is not applied: it is kept in pendingPremiumEntry, the
            // purchase screen opens for result 1100, and the method returns without finishing.
            if (selectedEntry.isPremium() && !BillingProducts.hasAnyPurchase()) {
                pendingPremiumEntry = selectedEntry;
                BaseActivity.startVipForResult(this, "welcome", "theme_" + selectedEntry.getEventName(), 1100);
                EventTracker.getInstance().logVipTheme(selectedEntry);
                return;
            }
            // A skin that is not downloaded is never fetched here; the method returns without
            // finishing and shows a network toast only when the network cannot be used.
            if (!selectedEntry.isDownloaded()) {
                if (!NetworkUtils.canUseNetwork(this)) {
                    ViewUtils.showToast(this, R.string.network_error_and_check);
                }
                return;
            }
            applySkin(selectedEntry);
        }
        // Reached for null or after a skin was applied; finish closes this picker once the next
        // screen has been started.
        finishWelcome();
        finish();
    }
    
    public final void applySkin(SkinEntry selectedEntry) {
        // Stores the preset id, clears any custom skin id, switches the active skin, then asks the
        // widgets to refresh.
        PreferenceStore.setSkinId(selectedEntry.getSkinId());
        PreferenceStore.setSkinIdCustom(null);
        ResourceManager.getSkin().selectSkin(selectedEntry.getSkinId());
        WidgetUpdater.broadcastUpdateAll();
    }
    
    public void showContinueIcon(ImageView iconView) {
        if (iconView != null) {
            ViewUtils.setVisibilityIfChanged(iconView, View.VISIBLE);
            ViewUtils.setAnimationRunning(iconView, true);
        }
    }
    
    public void hideContinueIcon(ImageView iconView) {
        if (iconView != null) {
            ViewUtils.setVisibilityIfChanged(iconView, View.GONE);
            ViewUtils.setAnimationRunning(iconView, false);
        }
    }
    
    public void setContinueIconImage(ImageView iconView) {
        // The animated drawable is set only when the SDK is neither 21 nor 22; on those versions
        // the icon keeps whatever image it already has.
        if (iconView != null
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            iconView.setImageResource(R.drawable.vip_continue_icon_anim);
        }
    }
    
    
    public final void bindEntry(SkinEntry entry) {
        // The entry is stored first so loadBackground reads the same entry the views are bound to.
        currentEntry2 = entry;
        if (pageLayer != null) {
            // Color keys are resolved against the given entry, so the buttons and title preview
            // the shown skin's colors before anything is applied.
            pageLayer.bindSkinBackground(entry, R.id.layout_use_now, "ripple/shape_rect_solid:primary2_corners:24");
            pageLayer.bindSkinBackground(entry, R.id.v_bg_primary, "bg");
            pageLayer.bindSkinBackground(entry, R.id.v_bg, "primary-10-20");
            pageLayer.bindSkinTextColor(entry, R.id.tv_title, "text-87");
            pageLayer.bindSkinTextColor(entry, R.id.layout_use_latter, "text-38");
            // The VIP badge shows only for premium entries.
            pageLayer.setVisibleById(R.id.icon_vip, entry.isPremium());
        }
        loadBackground();
    }
}
