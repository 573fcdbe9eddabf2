/*
 * Lets the user build a custom background theme from a picture. The picture comes from a saved
 * custom item matched by the "custom_skin_id" extra, or else from the "image_uri" extra for a new
 * one. It is shown behind a live preview of the home task list while the user picks a color skin
 * and sets opacity and blur. Seek bars update their percentage labels while dragging and post the
 * real alpha or blur change to the background view when the drag stops. Apply writes the settings
 * into the stored custom list, selects the skin, reopens the main screen and refreshes widgets.
 * Premium or not-yet-downloaded skins go through a purchase screen or a download whose callbacks
 * feed back into the selection.
 */
package app.todolist.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;
import app.todolist.adapter2.TaskListAdapter2;
import app.todolist.adapter2.ThemeColorAdapter;
import app.todolist.adapter2.ThemePreviewAdapter;
import app.analytics.EventTracker;
import app.todolist.MainApplication;
import app.todolist.bean.MediaBean;
import app.todolist.bean.TaskManager;
import app.todolist.entry.MediaInfo;
import app.todolist.manager.BitmapLoader;
import app.todolist.view.SlideWrapperRecyclerView;
import app.billing.BillingProducts;
import blur.BlurProcessor;
import app.todolist.util.PreferenceStore;
import app.todolist.util.BitmapUtils;
import app.todolist.util.NetworkUtils;
import app.todolist.util.ViewUtils;
import app.notify.HomeTaskFragment;
import model.PreviewItem;
import listener.ResourceListener;
import app.resource.ResourceManager;
import app.skin.SkinManager;
import toast.ToastUtils;
import app.util.ColorUtils;
import app.util.StringUtils;
import app.widget.WidgetUpdater;

import com.lorberio.resimpl.skin.data.SkinCustomItem;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

/**
 * Also receives skin download callbacks, because it passes itself to downloadSkin in
 * handleSkinSelection.
 */
public class ThemeCustomActivity extends BaseActivity implements ResourceListener<SkinEntry> {
    /**
     * Unblurred background picture, and the base that every blurred copy is made from; it is never
     * blurred in place.
     */
    public Bitmap sourceBitmap;
    public ThemeColorAdapter themeAdapter;
    /**
     * Holds one of the two blurred copies used alternately by applyBlur; after a non-zero blur
     * exactly one of the pair is non-null.
     */
    public Bitmap blurredBitmap;
    public Bitmap alternateBlurredBitmap;
    /**
     * Opacity percentage (0-100) last applied to the background; the default of 20 gives an alpha
     * of 0.2.
     */
    public int opacity = 20;
    /**
     * Blur percentage (0-100) last applied; applyBlur turns it into a radius of 0-25.
     */
    public int blur = 0;
    public RecyclerView themeRecycler;
    /**
     * Saved item being edited, or null when the screen is creating a new custom theme.
     */
    public SkinCustomItem customItem;
    /**
     * Skin the user tried to use before buying; kept so onActivityResult can retry it after the
     * purchase screen closes.
     */
    public SkinEntry pendingPremiumEntry;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_custom);
        setToolbarTitleRes(R.string.custom_theme);
        String customId = getIntent().getStringExtra("custom_skin_id");
        List<SkinCustomItem> customList = PreferenceStore.getSkinCustomList();
        Iterator<SkinCustomItem> it = customList.iterator();
        // Linear search for the first saved item whose id equals the extra; if none matches,
        // customItem stays null and the screen works as a new theme.
        while (true) {
            if (it.hasNext()) {
                SkinCustomItem item = it.next();
                if (StringUtils.isEqual(customId, item.getCustomId())) {
                    customItem = item;
                    break;
                }
            } else {
                break;
            }
        }
        if (customItem == null) {
            opacity = 20;
            blur = 0;
            Uri imageUri = getIntent().getParcelableExtra("image_uri");
            // New theme: start from default opacity and blur and load the picture the caller
            // picked.
            sourceBitmap = BitmapLoader.getInstance().loadUriBitmapScreen(this, imageUri, false);
        } else {
            MediaInfo info = new MediaInfo(customItem.getMediaBean());
            Bitmap bitmap = BitmapLoader.getInstance().loadMediaCoverScreen(this, info, true);
            sourceBitmap = bitmap;
            // Editing: restore the picture from the saved media and the stored opacity and blur.
            opacity = customItem.getOpacity();
            blur = customItem.getBlur();
        }
        if (!BitmapUtils.isUsable(sourceBitmap)) {
            ToastUtils.show(this, R.string.select_invalid_picture);
            finish();
        }

        initViews3();
        // Force is needed because opacity and blur already equal these values, so the change check
        // in applyOpacity and applyBlur would otherwise skip the first draw, e.g. opacity 20 with
        // progress 20.
        postOpacity(true, opacity);
        postBlur(true, blur);
        EventTracker.getInstance().logEvent("theme_custom_themesetting_show");
    }

    private void postPreviewSkin(SkinEntry entry) {
        this.applySkinPreview(entry);
    }

    /**
     * Builds the skin picker from all type 0 skins followed by all type 1 skins. It preselects the
     * saved color skin, or the first entry, wires the apply button and both seek bars, and fills
     * the task preview list.
     */
    public void initViews3() {
        themeRecycler = findViewById(R.id.theme_custom_choose);

        List<SkinEntry> showList = new ArrayList<>();
        SkinManager skinManager = ResourceManager.getSkin();
        List<SkinEntry> list = skinManager.getSkinsOfType(0);
        showList.addAll(list);
        list = skinManager.getSkinsOfType(1);
        showList.addAll(list);

        SkinCustomItem customItem = this.customItem;
        String colorSkinId = customItem != null ? customItem.getColorSkinId() : null;
        SkinEntry skinEntry = null;
        for (SkinEntry item : showList) {
            if (StringUtils.isEqual(colorSkinId, item.getSkinId())) {
                skinEntry = item;
                break;
            }
        }
        // No saved color skin or no match falls back to the first skin, so the combined list must
        // not be empty.
        if (skinEntry == null) {
            skinEntry = showList.get(0);
        }
        SkinEntry finalSkinEntry = skinEntry;
        // Posted to the page's root view so the preview is applied on a later pass of the UI
        // thread, after the views are set up.
        pageLayer.itemView.post(() -> postPreviewSkin(finalSkinEntry));

        ThemeColorAdapter adapter = new ThemeColorAdapter(showList);
        adapter.selectEntry(skinEntry);
        this.themeAdapter = adapter;

        adapter.setItemClickListener((entry, position) -> onSkinItemClick(entry, position));

        themeRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        themeRecycler.setAdapter(adapter);
        themeRecycler.scrollToPosition(0);

        // The same showList backs the adapter, so the adapter's selected position indexes it
        // directly in onApplyClick.
        pageLayer.setOnClickListenerById(R.id.theme_apply, v -> onApplyClick(showList, v));

        // Seek bars and their labels start from the restored or default values, e.g. blur 0 shows
        // "0%".
        pageLayer.setProgressById(R.id.opacity_seekbar, opacity);
        pageLayer.setProgressById(R.id.blur_seekbar, blur);
        pageLayer.bindTextById(R.id.opacity_max, String.format(Locale.getDefault(), "%d%%", opacity));
        pageLayer.bindTextById(R.id.blur_max, String.format(Locale.getDefault(), "%d%%", blur));

        pageLayer.bindSeekBar(R.id.opacity_seekbar_layout, R.id.opacity_seekbar, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the finger; the costlier alpha change waits for
                // onStopTrackingTouch.
                ThemeCustomActivity.getOpacityHost(ThemeCustomActivity.this).bindTextById(R.id.opacity_max, String.format(Locale.getDefault(), "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not forced, so releasing the bar at the value already applied does nothing.
                triggerOpacity(ThemeCustomActivity.this, false, seekBar.getProgress());
                EventTracker.getInstance().logEvent("theme_custom_opacity_click");
            }
        });

        pageLayer.bindSeekBar(R.id.blur_seekbar_layout, R.id.blur_seekbar, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ThemeCustomActivity.getBlurHost(ThemeCustomActivity.this).bindTextById(R.id.blur_max, String.format(Locale.getDefault(), "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blurring copies the whole bitmap, so it runs once when the drag ends rather than
                // on every progress step.
                triggerBlur(ThemeCustomActivity.this, false, seekBar.getProgress());
                EventTracker.getInstance().logEvent("theme_custom_blur_click");
            }
        });

        SlideWrapperRecyclerView mPreviewRv = findViewById(R.id.preview_rv);
        BaseListAdapter<PreviewItem> adapter2 = new TaskListAdapter2(mPreviewRv, true);
        TaskManager manager = TaskManager.getInstance();
        // Preview rows are built from the real visible tasks, so the user sees the theme over
        // their own list.
        List<PreviewItem> dataList = HomeTaskFragment.buildHomeItems(manager.getVisibleTasks(), false, false, null);
        adapter2.setItems(dataList);
        mPreviewRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPreviewRv.setAdapter(adapter2);
    }

    /**
     * Marks the tapped skin, keeps it in view and redraws the preview with it, without saving
     * anything.
     */
    private void onSkinItemClick(SkinEntry entry, int position) {
        themeAdapter.selectEntry(entry);
        themeRecycler.scrollToPosition(position);

        applySkinPreview(entry);
        EventTracker.getInstance().logEvent(StringUtils.format("theme_custom_theme_%s_click", entry.getSkinId()));
    }

    /**
     * Saves using the adapter's current selection, which is the preselected skin if the user never
     * tapped one.
     */
    private void onApplyClick(List<SkinEntry> showList, View view) {
        ThemeColorAdapter adapter = this.themeAdapter;
        int position = adapter.getSelectedPosition2();
        SkinEntry entry = showList.get(position);
        saveCustomItemsFor(entry);
        EventTracker.getInstance().logEvent("theme_custom_apply");
    }

    /**
     * Redraws the background at the given blur percentage unless it is unchanged and not forced.
     * The field is updated even when the picture is unusable, so a later read still sees the
     * requested value.
     */
    private void applyBlur(int progress, boolean force) {
        if (blur != progress || force) {
            blur = progress;
            if (!BitmapUtils.isUsable(sourceBitmap)) {
                return;
            }
            // Progress 0-100 maps to a blur radius of 0-25
            int b = (int) (blur / 100f * 25);
            if (b == 0) {
                pageLayer.setImageBitmapById(R.id.bgCustom, sourceBitmap);
            } else {
                // Two blurred copies alternate so the bitmap on screen is recycled only after it is replaced
                if (blurredBitmap != null) {
                    // The new copy is blurred and shown first, and only then is the older copy
                    // recycled, so the view never points at a recycled bitmap.
                    alternateBlurredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    BlurProcessor.getInstance(MainApplication.getInstance()).blur(alternateBlurredBitmap, b);
                    pageLayer.setImageBitmapById(R.id.bgCustom, alternateBlurredBitmap);

                    BitmapUtils.recycleSafely(blurredBitmap);
                    blurredBitmap = null;
                } else {
                    blurredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    BlurProcessor.getInstance(MainApplication.getInstance()).blur(blurredBitmap, b);
                    pageLayer.setImageBitmapById(R.id.bgCustom, blurredBitmap);

                    BitmapUtils.recycleSafely(alternateBlurredBitmap);
                    alternateBlurredBitmap = null;
                }
            }
            // Forces a redraw, since the view may be handed a bitmap object it already drew.
            pageLayer.invalidateById(R.id.bgCustom);
        }
    }

    /**
     * Sets the background view's alpha from a percentage, e.g. 20 gives 0.2 and 100 gives fully
     * opaque.
     */
    private void applyOpacity(int progress, boolean force) {
        if (opacity != progress || force) {
            opacity = progress;
            if (pageLayer != null) {
                float alpha = progress / 100f;
                pageLayer.setAlphaById(R.id.bgCustom, alpha);
            }
        }
    }

    /**
     * Editing case: updates the matching stored item in place and writes the whole list back.
     * Nothing is saved if the stored list no longer holds that id. New case: writes the picture to
     * a timestamped file, and only if that succeeds appends a new item. Both cases end in
     * saveCustomItem.
     */
    public final void saveCustomItemsFor(SkinEntry entry) {
        ArrayList<SkinCustomItem> list = PreferenceStore.getSkinCustomList();
        SkinCustomItem customItem = this.customItem;
        if (customItem != null) {
            for (int i = 0; i < list.size(); i++) {
                SkinCustomItem item = list.get(i);
                if (StringUtils.isEqual(item.getCustomId(), customItem.getCustomId())) {
                    // Reads the seek bars rather than the fields so the saved values match what
                    // the user sees on screen.
                    item.setBlur(getBlurProgress());
                    item.setOpacity(getOpacityProgress());
                    item.setColorSkinId(entry.getSkinId());

                    PreferenceStore.setSkinCustomList(list);
                    // Later applies now update this stored item instead of creating another one.
                    this.customItem = item;

                    saveCustomItem(item);
                    break;
                }
            }
        } else {
            File parentFile = TaskManager.getSkinCustomDir();
            // Timestamps keep file names and custom ids distinct between saves made at different
            // milliseconds.
            File file = new File(parentFile, "pic_" + System.currentTimeMillis());
            boolean b = BitmapUtils.saveBitmapSafely(sourceBitmap, file);
            if (b) {
                MediaBean mediaBean = new MediaBean(BitmapUtils.getImageMimeType(), file);
                SkinCustomItem item = new SkinCustomItem();
                item.setCustomId("customid_" + System.currentTimeMillis());
                item.setColorSkinId(entry.getSkinId());
                item.setBlur(getBlurProgress());
                item.setOpacity(getOpacityProgress());
                item.setMediaBean(mediaBean);

                list.add(item);

                PreferenceStore.setSkinCustomList(list);
                this.customItem = item;
                saveCustomItem(item);
            }
        }
    }

    public final void postBlur(boolean force, int progress) {
        // Posting through the background view runs the work on the UI thread after messages
        // already queued for that view.
        pageLayer.postById(R.id.bgCustom, () -> applyBlur(progress, force));
    }

    public final void postOpacity(boolean force, int progress) {
        pageLayer.postById(R.id.bgCustom, () -> applyOpacity(progress, force));
    }

    /**
     * Restyles the preview for the given skin: task row tint, apply button background, preview
     * widgets, background visibility and the task list views.
     */
    public final void applySkinPreview(SkinEntry entry) {
        if (pageLayer != null) {
            updateTaskItemBackground(entry);

            pageLayer.bindSkinBackground(entry, R.id.theme_apply, "ripple/shape_rect_solid:primary2_corners:16");
            ThemePreviewAdapter.bindPreview(pageLayer, entry, true);
            pageLayer.setVisibleById(R.id.bgCustom, true);

            ViewGroup g = findViewById(R.id.preview_rv);
            applySkinToGroup(g, entry);
        }
    }

    /**
     * Makes the item the active theme: stores its color skin id and custom id, selects that skin,
     * reopens the main screen from the application context and tells all widgets to update.
     */
    public final void saveCustomItem(SkinCustomItem item) {
        if (item != null) {
            String skinId = item.getColorSkinId();
            PreferenceStore.setSkinId(skinId);
            PreferenceStore.setSkinIdCustom(item.getCustomId());
            ResourceManager.getSkin().selectSkin(skinId);

            MainApplication m = MainApplication.getInstance();
            SettingMainActivity.openMainActivity(m);

            WidgetUpdater.broadcastUpdateAll();
        }
    }

    /**
     * Premium skins without any purchase open the purchase screen with request code 1100 and are
     * remembered. Skins not yet downloaded start a download when the network can be used, or else
     * show a network error. Other skins lead to no action here.
     */
    public final void handleSkinSelection(SkinEntry entry) {
        if (entry != null) {
            entry.isPremium();
            if (entry.isPremium() && !BillingProducts.hasAnyPurchase()) {
                pendingPremiumEntry = entry;
                BaseActivity.startVipForResult(this, "themecustom", "themecustom_" + entry.getEventName(), 1100);
            } else if (!entry.isDownloaded()) {
                boolean can = NetworkUtils.canUseNetwork(this);
                if (!can) {
                    ViewUtils.showToast(this, R.string.network_error_and_check);
                } else {
                    ResourceManager.getSkin().downloadSkin(entry, this);
                }
            }
        }
    }

    @Override
    public void onDownloadFinished(SkinEntry resourceEntry, boolean success, String savePath) {
        // Success passes select = true, so handleSkinSelection runs again for the finished entry.
        refreshSkinState(resourceEntry, success);
        if (!success) {
            ViewUtils.showToast(this, R.string.download_failure);
        }
    }

    @Override
    public void onDownloadUpdate(SkinEntry skinEntry) {
        refreshSkinState(skinEntry, false);
    }

    @Override
    public void onDownloadStarted(SkinEntry resourceEntry) {
        refreshSkinState(resourceEntry, false);
        pageLayer.setVisibleById(R.id.skin_progress_layout, true);
    }

    /**
     * Skips all UI work once the screen is finishing or destroyed, since download callbacks can
     * arrive late.
     */
    public void refreshSkinState(SkinEntry entry, boolean select) {
        if (!(isDestroyed() || isFinishing())) {
            updateDownloadProgress(entry);
            if (select) {
                handleSkinSelection(entry);
            }
        }
    }

    /**
     * Shows the progress overlay only while the entry is downloading, with its percentage.
     * Downloaded shows 100% and non-downloading shows 0%, both hidden. A null entry or an unshown
     * progress label just hides the overlay.
     */
    public final void updateDownloadProgress(SkinEntry entry) {
        if (pageLayer == null) {
            return;
        }
        if (entry != null && pageLayer.isShownById(R.id.skin_progress)) {
            SkinManager skinManager = ResourceManager.getSkin();
            StringBuilder sb = new StringBuilder();
            skinManager.log("updateView", sb.append(" ").append(entry.isDownloaded()).append(" ").append(entry.isDownloading()).append(" ").append(entry.getProgress()).toString());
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

    /**
     * Falls back to the last applied value when the page has no holder.
     */
    public final int getBlurProgress() {
        ItemHolder host = ThemeCustomActivity.this.pageLayer;
        if (host == null) {
            return blur;
        } else {
            return host.getProgressById(R.id.blur_seekbar);
        }
    }

    public final int getOpacityProgress() {
        ItemHolder host = ThemeCustomActivity.this.pageLayer;
        if (host == null) {
            return opacity;
        } else {
            return host.getProgressById(R.id.opacity_seekbar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1100 matches startVipForResult above; the result code is ignored and only
        // an existing purchase lets the pending skin be retried.
        if (requestCode == 1100) {
            if (BillingProducts.hasAnyPurchase()) {
                if (pendingPremiumEntry != null) {
                    handleSkinSelection(pendingPremiumEntry);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static bridges used by the anonymous seek bar listeners to reach this activity's page and
     * posting methods.
     */
    public static void triggerOpacity(ThemeCustomActivity presenter, boolean force, int progress) {
        presenter.postOpacity(force, progress);
    }

    public static ItemHolder getOpacityHost(ThemeCustomActivity presenter) {
        return presenter.pageLayer;
    }


    public static void triggerBlur(ThemeCustomActivity presenter, boolean force, int progress) {
        presenter.postBlur(force, progress);
    }


    public static ItemHolder getBlurHost(ThemeCustomActivity presenter) {
        return presenter.pageLayer;
    }

    /**
     * Sets the task row background on the entry itself, which changes that shared object: white at
     * 50% alpha for light skins and 12% for dark ones, stored as hex. If the color conversion
     * throws, an empty string is stored and the exception is reported to Crashlytics.
     */
    public static void updateTaskItemBackground(SkinEntry entry) {
        try {
            int light = entry.isLight() ? 50 : 12;
            int color = ColorUtils.withAlphaPercent(Color.WHITE, light);
            String colorStr = ColorUtils.toHex(color);
            entry.setChTaskItemBgMain(colorStr);
        } catch (Exception e) {
            entry.setChTaskItemBgMain("");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
