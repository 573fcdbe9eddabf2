/*
 * Shows a theme picker made of four grids of built-in skins and one grid of user-made custom
 * themes, and sends taps to preview, purchase, photo-picking or editing screens. onCreate builds
 * every grid through setupRecyclerViews, and onResume then marks the active skin in the built-in
 * grids, or the stored custom item in the custom grid. A built-in tap opens ThemeSettingsActivity
 * and logs analytics. A custom tap needs a purchase, then either starts a photo pick that runs
 * through onActivityResult, the crop screen and onImagePickedResult into ThemeCustomActivity, or
 * opens an existing custom theme for editing. A scroll listener logs, once, that the custom
 * section has come into view.
 */
package app.todolist.activity;

import app.analytics.EventTracker;
import app.analytics.PatchActionLog;
import app.todolist.adapter2.CustomThemeAdapter;
import app.todolist.adapter2.ThemeStoreAdapter;
import app.billing.BillingProducts;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.dialog.DialogHelper.DialogBuilder;
import listener.ItemClickListener;
import app.resource.ResourceManager;
import app.adapter.ItemHolder;
import toast.ToastUtils;
import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;
import app.todolist.util.PreferenceStore;
import app.todolist.util.DialogHelper;
import app.todolist.util.ViewUtils;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorberio.resimpl.skin.data.SkinCustomItem;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreActivity extends BaseActivity implements ItemClickListener<SkinEntry> {

    /**
     * The four built-in adapters are created in setupRecyclerViews and stay null until then, which
     * is why onResume checks each one before use.
     */
    public ThemeStoreAdapter colorAdapter;
    public ThemeStoreAdapter vipColorAdapter;
    public ThemeStoreAdapter textureAdapter;
    public ThemeStoreAdapter sceneAdapter;
    /**
     * Its list starts with a null placeholder followed by the stored custom items, both when first
     * built and after a delete.
     */
    public CustomThemeAdapter customAdapter;
    public RecyclerView customRecyclerView;

    public NestedScrollView scrollView;
    /**
     * True until the custom-section show event has been logged; once false, checkCustomVisible
     * does nothing and the scroll listener removes itself on its next callback.
     */
    public boolean showTrackPending = true;

    /**
     * Shared buffer: checkCustomVisible fills it through getLocalVisibleRect and
     * trackCustomShowVisible later reads the same values.
     */
    public Rect visibleRect = new Rect();

    /**
     * Runs the visibility check on every scroll of the outer scroll view.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkCustomVisible();
            if (!showTrackPending) {
                // Removal happens here rather than in trackCustomShowVisible, so the listener is
                // dropped on the first scroll after the event has been logged.
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        }
    };

    public final void checkCustomVisible() {
        if (showTrackPending && customRecyclerView != null) {
            // getLocalVisibleRect returns false when no part of the list is on screen, so nothing
            // is queued until some of it scrolls into view.
            if (customRecyclerView.getLocalVisibleRect(visibleRect)) {
                // The logging check is handed to ViewUtils.waitForViewSize with
                // trackCustomShowVisible as the callback; the width and height it passes back are
                // not used.
                ViewUtils.waitForViewSize(customRecyclerView, this::trackCustomShowVisible);
            }
        }
    }

    // Logs the custom-theme show event once enough of the list is in view
    private void trackCustomShowVisible(int width, int height) {
        // Top and left at 0 mean the list's top-left corner is not clipped, bottom must reach 100
        // dp in pixels, and right must exceed one pixel. For example, if 100 dp rounds to 300 px,
        // a rect of (0, 0, 1080, 250) logs nothing, while (0, 0, 1080, 320) logs.
        if (visibleRect.top == 0 && visibleRect.left == 0 && visibleRect.bottom >= ScreenUtils.dpToPxRounded(100) && visibleRect.right > 1) {
            EventTracker.getInstance().logEvent("setting_theme_custom_show");
            // Clearing the flag stops later checks and lets the scroll listener detach.
            showTrackPending = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_store);
        setToolbarTitleRes(R.string.general_theme);

        scrollView = findViewById(com.google.android.material.R.id.scrollView);
        if(showTrackPending) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // The grids are built here, before onResume first marks the current selection.
        setupRecyclerViews();
    }

    public final void setupRecyclerViews() {
        RecyclerView colorRecyclerView = findViewById(R.id.theme_color_rv);
        RecyclerView vipColorRecyclerView = findViewById(R.id.theme_color_vip_rv);
        RecyclerView textureRecyclerView = findViewById(R.id.theme_texture_rv);
        RecyclerView sceneRecyclerView = findViewById(R.id.theme_scene_rv);
        // Column counts: 5 for both color grids, 4 for textures, and 2 for scenes and for custom
        // themes.
        GridLayoutManager linearLayoutManager1 = new GridLayoutManager(ThemeStoreActivity.this, 5, RecyclerView.VERTICAL, false);
        colorRecyclerView.setLayoutManager(linearLayoutManager1);
        vipColorRecyclerView.setLayoutManager(new GridLayoutManager(ThemeStoreActivity.this, 5, RecyclerView.VERTICAL, false));
        textureRecyclerView.setLayoutManager(new GridLayoutManager(ThemeStoreActivity.this, 4, RecyclerView.VERTICAL, false));
        sceneRecyclerView.setLayoutManager(new GridLayoutManager(ThemeStoreActivity.this, 2, RecyclerView.VERTICAL, false));

        // Skin types 0 to 3 fill the color, VIP color, texture and scene grids in that order;
        // onItemClick uses the same numbers to choose its preview event.
        List<SkinEntry> skinEntryList = ResourceManager.getSkin().getSkinsOfType(0);
        List<SkinEntry> skinVipEntryList = ResourceManager.getSkin().getSkinsOfType(1);
        List<SkinEntry> skinTextureEntryList = ResourceManager.getSkin().getSkinsOfType(2);
        List<SkinEntry> skinSceneEntryList = ResourceManager.getSkin().getSkinsOfType(3);
        colorAdapter = new ThemeStoreAdapter(skinEntryList);
        vipColorAdapter = new ThemeStoreAdapter(skinVipEntryList);
        textureAdapter = new ThemeStoreAdapter(skinTextureEntryList);
        sceneAdapter = new ThemeStoreAdapter(skinSceneEntryList);
        // All four grids share this activity as their click listener, so onItemClick handles taps
        // from any built-in grid.
        colorAdapter.setItemClickListener(this);
        vipColorAdapter.setItemClickListener(this);
        textureAdapter.setItemClickListener(this);
        sceneAdapter.setItemClickListener(this);
        colorRecyclerView.setAdapter(colorAdapter);
        vipColorRecyclerView.setAdapter(vipColorAdapter);
        textureRecyclerView.setAdapter(textureAdapter);
        sceneRecyclerView.setAdapter(sceneAdapter);

        customRecyclerView = findViewById(R.id.theme_custom_rv);
        customRecyclerView.setLayoutManager(new GridLayoutManager(ThemeStoreActivity.this, 2, RecyclerView.VERTICAL, false));
        // The leading null entry is the "add custom theme" slot
        List<SkinCustomItem> customItems = new ArrayList<>();
        customItems.add(null);
        customItems.addAll(PreferenceStore.getSkinCustomList());
        customAdapter = new CustomThemeAdapter(customItems);
        // The null item at position 0 is the add slot, which onCustomItemClick treats as a request
        // to pick a photo.
        customAdapter.setItemClickListener((item, position) -> onCustomItemClick(item, position));
        // Each cell's delete button opens a confirmation dialog instead of removing the item at
        // once.
        customAdapter.addChildClickListener(R.id.theme_delete, (item, view, position) -> showDeleteCustomDialog(item, view, position));
        customRecyclerView.setAdapter(customAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        SkinEntry entry = ResourceManager.getSkin().getCurrentSkinOrDefault();
        SkinCustomItem customItem = PreferenceStore.getSkinCustomItem();
        // A stored custom item takes precedence: only the custom grid gets a selection, and the
        // built-in adapters are not touched.
        if(customItem == null) {
            if(colorAdapter != null) {
                colorAdapter.selectEntry(entry);
            }
            if(vipColorAdapter != null) {
                vipColorAdapter.selectEntry(entry);
            }
            if(textureAdapter != null) {
                textureAdapter.selectEntry(entry);
            }
            if(sceneAdapter != null) {
                sceneAdapter.selectEntry(entry);
            }
        } else {
            if(customAdapter != null) {
                customAdapter.setSelectedItem(customItem);
            }
        }
    }

    /**
     * The add-slot tap is logged before the purchase check, so it also counts users who are then
     * sent to the VIP screen. After a purchase, the add slot starts a media pick with request code
     * 10002. An existing item opens ThemeCustomActivity with its custom id, and onCustomEditResult
     * closes this screen if editing succeeds.
     */
    private void onCustomItemClick(SkinCustomItem customItem, int position) {
        if(customItem == null) {
            EventTracker.getInstance().logEvent("setting_theme_custom_click");
        }
        if(!BillingProducts.hasAnyPurchase()) {
            BaseActivity.startVip(this, "themecustom");
            return;
        }
        if(customItem == null) {
            pickMedia(10002);
            EventTracker.getInstance().logEvent("theme_custom_photo_show");
        } else {
            Intent intent = new Intent(ThemeStoreActivity.this, ThemeCustomActivity.class);
            intent.putExtra("custom_skin_id", customItem.getCustomId());
            createLauncher(intent).launch(this::onCustomEditResult);
        }
    }

    /**
     * Button id 0 is handled as the confirm action, and any other id does nothing. The tapped item
     * is matched by custom id against a freshly loaded stored list, not by its position, so an
     * item that is no longer stored is ignored.
     */
    private void showDeleteCustomDialog(SkinCustomItem item, View view, int position) {

        DialogHelper.createConfirmDialogBuilder(this)
                .setMessageRes(R.string.theme_custom_delete)
                .setConfirmTextRes(R.string.general_delete)
                .setCancelTextRes(R.string.general_cancel)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onButtonClicked(AlertDialog dialog, ItemHolder params, int buttonId) {
                        switch (buttonId) {
                            case 0:
                                ArrayList<SkinCustomItem> customList = PreferenceStore.getSkinCustomList();
                                SkinCustomItem removeItem = null;
                                for(SkinCustomItem customItem : customList) {
                                    if(StringUtils.isEqual(item.getCustomId(), customItem.getCustomId())) {
                                        removeItem = customItem;
                                        break;
                                    }
                                }

                                // After removal, the list is written back to storage and the
                                // adapter list is rebuilt with the leading null add slot, then
                                // fully refreshed.
                                if(removeItem != null) {
                                    customList.remove(removeItem);
                                    PreferenceStore.setSkinCustomList(customList);
                                    ArrayList<SkinCustomItem> customItems = new ArrayList<>();
                                    customItems.add(null);
                                    customItems.addAll(customList);
                                    customAdapter.setItems(customItems);
                                    customAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Only RESULT_OK from the editor closes the store; a null or any other result leaves it open.
     */
    private void onCustomEditResult(ActivityResult result) {
        if(result != null && RESULT_OK == result.getResultCode()) {
            finish();
        }
    }

    /**
     * Opens the preview with the item's type and skin id, then logs a total preview event plus one
     * event for the type: 3 logs scene, 0 or 1 pure, and 2 texture, while any other type logs only
     * the total. The action log gets the item's event name with "the" prefixed.
     */
    @Override
    public void onItemClick(SkinEntry item, int position) {
        Intent intent = new Intent(this, ThemeSettingsActivity.class);
        intent.putExtra("theme_type", item.getType());
        intent.putExtra("theme_skin_id", item.getSkinId());
        startActivitySafe(this, intent);

        EventTracker.getInstance().logEvent("setting_theme_preview_total");
        if (item.getType() == 3) {
            EventTracker.getInstance().logEvent("setting_theme_preview_scene");
        } else if (item.getType() == 0 || item.getType() == 1) {
            EventTracker.getInstance().logEvent("setting_theme_preview_pure");
        } else if (item.getType() == 2) {
            EventTracker.getInstance().logEvent("setting_theme_preview_texture");
        }
        PatchActionLog.recordAction("the" + item.getEventName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10023 with RESULT_OK is handled; the first selected item that has a content
        // URI is sent to cropping, and the rest are ignored.
        if(requestCode == 10023 && resultCode == RESULT_OK) {
            EventTracker.getInstance().logEvent("theme_custom_photo_click");
            ArrayList<Item> itemList = data.getParcelableArrayListExtra("extra_result_selection_item");
            if(itemList != null && itemList.size() > 0) {
                for(Item item: itemList) {
                    if(item != null && item.getContentUri() != null) {
                        startCropImage(item.getContentUri());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the crop screen for the given URI; its result arrives in onImagePickedResult.
     */
    public final void startCropImage(Uri imageUri) {
        Intent intent = CropActivity.createIntent(this, imageUri);
        createLauncher(intent).launch(this::onImagePickedResult);
    }

    /**
     * The cropped URI is read from the "image_uri" extra and passed under the same key to
     * ThemeCustomActivity. A non-OK result or missing data does nothing, and an exception while
     * reading or launching is recorded to Crashlytics and shown as an invalid-picture toast.
     */
    private void onImagePickedResult(ActivityResult result) {
        if(result != null && RESULT_OK == result.getResultCode()) {
            Intent data = result.getData();
            if(data != null) {
                try {
                    Uri uri = data.getParcelableExtra("image_uri");
                    Intent intent = new Intent(this, ThemeCustomActivity.class);
                    intent.putExtra("image_uri", uri);
                    startActivitySafe(this, intent);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ToastUtils.show(this, R.string.select_invalid_picture);
                }
            }
        }
    }
}
