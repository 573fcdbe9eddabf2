/*
 * Lets the user browse the skins of one category in a horizontal list and a swipeable preview
 * pager, both kept on the same position, and apply the chosen one. Intent extras pick the category
 * and the first selection; updateApplyButton records the shown entry and tints the apply button.
 * applyEntry sends an unpurchased premium skin to the purchase screen under request 1100, starts a
 * download for a missing skin with this activity as listener, or applies a downloaded one. The
 * listener callbacks drive a progress overlay. On a successful download they call applyEntry
 * again, so the now-downloaded skin goes through applySkin.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.todolist.adapter2.SkinChooseAdapter;
import app.todolist.adapter2.ThemePreviewAdapter;
import app.todolist.MainApplication;
import app.billing.BillingProducts;
import app.util.StringUtils;
import app.resource.ResourceManager;
import app.skin.SkinManager;
import app.todolist.util.PreferenceStore;
import app.todolist.util.NetworkUtils;
import app.todolist.util.ViewUtils;
import app.widget.WidgetUpdater;

import com.lorberio.resimpl.skin.data.SkinEntry;
import com.lorberio.resimpl.skin.view.SkinToolbar;

import listener.ResourceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class ThemeSettingsActivity extends BaseActivity implements ResourceListener<SkinEntry> {
    
    public RecyclerView themeListView;
    public ViewPager2 themePager;
    public SkinChooseAdapter themeListAdapter;
    /**
     * Premium entry kept while the purchase screen is open, so onActivityResult can apply it after
     * a purchase.
     */
    public SkinEntry pendingPremiumEntry;
    /**
     * Entry currently shown; back clears this entry's downloading flag when it cancels the
     * progress overlay.
     */
    public SkinEntry selectedEntry;
    
    /**
     * Registered on the progress overlay in onCreate; taps on the overlay perform no action.
     */
    public static void onIgnoreClick(View view) {
    
    }
    
    @Override
    public boolean isLightSkin() {
        return false;
    }
    
    @Override
    public void handleBackPressed(SkinToolbar view) {
        super.handleBackPressed(view);
        EventTracker.getInstance().logEvent("setting_theme_back");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        // While the download overlay is up, back cancels the wait instead of leaving: this
        // activity stops listening to the skin manager, the entry's downloading flag is cleared
        // and the overlay is hidden, so later download callbacks no longer reach refreshEntry
        // here.
        if (pageLayer.isShownById(R.id.skin_progress_layout)) {
            ResourceManager.getSkin().removeListener(this);
            if (selectedEntry != null) {
                selectedEntry.setDownloading(false);
            }
            pageLayer.setVisibleById(R.id.skin_progress_layout, false);
        } else {
            super.onBackPressed();
            EventTracker.getInstance().logEvent("setting_theme_back");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);
        
        pageLayer.setOnClickListenerById(R.id.skin_progress_layout, ThemeSettingsActivity::onIgnoreClick);
        
        setToolbarTitleRes(R.string.general_theme);
        
        initViews4();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public SkinEntry getDefaultEntry() {
        // Default entry for the listener interface: the skin manager's cached dark skin.
        return ResourceManager.getSkin().getCachedDarkSkin();
    }
    
    @Override
    public void onDownloadStarted(SkinEntry resource) {
        // The view is refreshed before the overlay is shown, because updateProgressView hides the
        // overlay whenever the progress label is not shown.
        refreshEntry(resource, false);
        pageLayer.setVisibleById(R.id.skin_progress_layout, true);
    }
    
    @Override
    public void onDownloadPaused(SkinEntry resource) {
        refreshEntry(resource, false);
    }
    
    @Override
    public void onDownloadFinished(SkinEntry resource, boolean result, String msg) {
        // When result is true the entry is applied through applyEntry, where it now counts as
        // downloaded; on failure only a toast is shown.
        refreshEntry(resource, result);
        if (!result) {
            ViewUtils.showToast(this, R.string.download_failure);
        }
    }
    
    public void refreshEntry(SkinEntry resource, boolean apply) {
        // Download callbacks can arrive after the activity starts closing; this guard keeps them
        // from touching views or applying a skin then.
        if (!isDestroyed() && !isFinishing()) {
            updateProgressView(resource);
            if (apply) {
                applyEntry(resource);
            }
        }
    }
    
    public final void applyEntry(SkinEntry selectedEntry) {
        if (selectedEntry != null) {
            // The vip or free event and the generic click event are logged before any check, so
            // they count attempts, including ones that end on the purchase screen or a network
            // error.
            if (selectedEntry.isPremium()) {
                EventTracker.getInstance().logEvent("setting_theme_apply_vip");
            } else {
                EventTracker.getInstance().logEvent("setting_theme_apply_free");
            }
            EventTracker.getInstance().logEvent("setting_theme_apply_click");
            // Premium
            if (selectedEntry.isPremium() && !BillingProducts.hasAnyPurchase()) {
                // Kept for onActivityResult, which applies it again when the purchase screen
                // returns with code 1100.
                pendingPremiumEntry = selectedEntry;
                BaseActivity.startVipForResult(this, "theme", "theme_" + selectedEntry.getEventName(), 1100);
                EventTracker.getInstance().logVipTheme(selectedEntry);
                return;
            }
            // Download
            if (!selectedEntry.isDownloaded()) {
                // Without a usable network the toast is the only outcome; otherwise the download
                // starts, and its end comes back through onDownloadFinished.
                if (!NetworkUtils.canUseNetwork(this)) {
                    ViewUtils.showToast(this, R.string.network_error_and_check);
                    return;
                }
                ResourceManager.getSkin().downloadSkin(selectedEntry, this);
            } else {
                applySkin(selectedEntry);
            }
        }
    }
    
    public final void applySkin(SkinEntry selectedEntry) {
        // Saves the preset id, clears the custom one, switches the active skin, opens the main
        // screen through SettingMainActivity, refreshes widgets, then logs the apply.
        PreferenceStore.setSkinId(selectedEntry.getSkinId());
        PreferenceStore.setSkinIdCustom(null);
        ResourceManager.getSkin().selectSkin(selectedEntry.getSkinId());
        SettingMainActivity.openMainActivity(MainApplication.getInstance());
        WidgetUpdater.broadcastUpdateAll();
        EventTracker.getInstance().logThemeApply(selectedEntry);
    }
    
    public final void updateApplyButton(SkinEntry selectedEntry) {
        // Keeps selectedEntry in step with the shown skin; onBackPressed and the show events read
        // it.
        this.selectedEntry = selectedEntry;
        if (pageLayer != null) {
            pageLayer.bindSkinBackground(selectedEntry, R.id.theme_apply, "ripple/shape_rect_solid:primary2_corners:16");
        }
    }
    
    public final void updateProgressView(SkinEntry entry) {
        if (pageLayer == null) {
            return;
        }
        // Progress text changes only for a non-null entry while the progress label is shown; every
        // other case just hides the overlay. Example: an entry downloading at 42 shows the overlay
        // with 42%, and a downloaded one hides it with 100%.
        if (entry != null && pageLayer.isShownById(R.id.skin_progress)) {
            ResourceManager.getSkin().log("updateView", " " + entry.isDownloaded() + " " + entry.isDownloading() + " " + entry.getProgress());
            if (entry.isDownloaded()) {
                pageLayer.setVisibleById(R.id.skin_progress_layout, false);
                pageLayer.bindTextById(R.id.skin_progress, String.format(Locale.getDefault(), "%d%%", 100));
            } else if (entry.isDownloading()) {
                pageLayer.setVisibleById(R.id.skin_progress_layout, true);
                pageLayer.bindTextById(R.id.skin_progress, String.format(Locale.getDefault(), "%d%%", entry.getProgress()));
            } else {
                pageLayer.setVisibleById(R.id.skin_progress_layout, false);
                pageLayer.bindTextById(R.id.skin_progress, String.format(Locale.getDefault(), "%d%%", 0));
            }
        } else {
            pageLayer.setVisibleById(R.id.skin_progress_layout, false);
        }
    }
    
    private List<SkinEntry> applySkinEntries() {
        // Types 0 and 1 both give one combined list, with type 0 skins first and type 1 after; any
        // other type lists only its own skins. Without the extra the type is 0.
        int type = getIntent().getIntExtra("theme_type", 0);
        SkinManager skinManager = ResourceManager.getSkin();
        List<SkinEntry> skinEntries;
        if (type == 0 || type == 1) {
            List<SkinEntry> darks = skinManager.getSkinsOfType(0);
            List<SkinEntry> lights = skinManager.getSkinsOfType(1);
            skinEntries = new ArrayList<>();
            skinEntries.addAll(darks);
            skinEntries.addAll(lights);
        } else {
            skinEntries = skinManager.getSkinsOfType(type);
        }
        return skinEntries;
    }
    
    public void initViews4() {
        themeListView = findViewById(R.id.theme_choose_layout);
        themePager = findViewById(R.id.theme_viewpage2);
        
        // Bind data
        List<SkinEntry> skins = applySkinEntries();
        String currentSkinId = getIntent().getStringExtra("theme_skin_id");
        int selectedPos = 0;
        // Keeps the last index whose id matches the theme_skin_id extra; with no match the first
        // skin is selected.
        for (int i = 0; i < skins.size(); i++) {
            if (StringUtils.isSame(skins.get(i).getSkinId(), currentSkinId)) {
                selectedPos = i;
            }
        }
        updateApplyButton(skins.get(selectedPos));
        
        // list
        themeListAdapter = new SkinChooseAdapter();
        themeListAdapter.setItems(skins);
        themeListAdapter.setSelectedPosition(selectedPos);
        themeListAdapter.setItemClickListener(this::selectThemePosition);
        themeListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeListView.setAdapter(themeListAdapter);
        // The list and the pager both start at selectedPos, so they show the same skin.
        themeListView.scrollToPosition(selectedPos);
        
        // preview
        ThemePreviewAdapter previewAdapter = new ThemePreviewAdapter();
        previewAdapter.setItems(skins);
        previewAdapter.setItemClickListener(this::applyEntryFromPager);
        themePager.setAdapter(previewAdapter);
        // The callback is registered after this jump, so the jump logs no show event; the last
        // line of this method logs that one.
        themePager.setCurrentItem(selectedPos, false);
        themePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The list is updated only when it differs, so a page change started by
                // selectThemePosition, which has already set the list, does not redraw it a second
                // time.
                if (themeListAdapter.getSelectedPosition() != position) {
                    themeListAdapter.setSelectedPosition(position);
                    themeListAdapter.notifyDataSetChanged();
                    themeListView.scrollToPosition(position);
                }
                // The bounds check guards skins.get; each in-range page becomes the selected entry
                // and logs a show event.
                if (position >= 0 && position < skins.size()) {
                    updateApplyButton(skins.get(position));
                    EventTracker.getInstance().logThemeShow(selectedEntry);
                }
            }
        });
        // Apply reads the list adapter's selected position, which list taps and pager swipes both
        // keep current.
        pageLayer.setOnClickListenerById(R.id.theme_apply, view -> onApplyClick(skins, view));
        
        EventTracker.getInstance().logThemeShow(selectedEntry);
    }
    
    private void selectThemePosition(SkinEntry item, int position) {
        // A list tap updates the list first, then moves the pager only if needed; the pager's
        // callback then updates the apply button.
        themeListAdapter.setSelectedPosition(position);
        themeListAdapter.notifyDataSetChanged();
        themeListView.scrollToPosition(position);
        if (themePager.getCurrentItem() != position) {
            themePager.setCurrentItem(position, false);
        }
    }
    
    private void applyEntryFromPager(SkinEntry item, int position) {
        // A tap on a preview page applies that page's entry directly, the same as the apply
        // button.
        applyEntry(item);
    }
    
    private void onApplyClick(List<SkinEntry> skins, View view) {
        SkinEntry selectedEntry = skins.get(themeListAdapter.getSelectedPosition());
        applyEntry(selectedEntry);
    }
}
