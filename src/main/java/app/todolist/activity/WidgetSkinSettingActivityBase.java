/*
 * Drives a settings page where the user picks a look for one home-screen widget, then saves it and
 * updates all widgets. A concrete subclass supplies the widget type; the page loads that type's
 * saved settings into its own widgetSettingInfo and remembers the starting style and skin ids.
 * Taps on the style list, skin list, category, scope, font-size, completed-switch and opacity
 * controls change widgetSettingInfo and call refreshPreview, which redraws the preview and the
 * premium badge. Style and skin are exclusive: picking one clears the other. Saving checks
 * purchase rules, hands widgetSettingInfo to WidgetStyleManager, returns an OK result carrying
 * appWidgetId, closes the page and broadcasts a widget update.
 */
package app.todolist.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.adapter2.PopupAdapter;
import app.todolist.adapter2.TaskCategoryAdapter;
import app.todolist.adapter2.WidgetThemeAdapter;
import app.analytics.EventTracker;
import app.todolist.MainApplication;
import app.todolist.bean.TaskCategory;
import app.todolist.bean.TaskManager;
import app.todolist.manager.WidgetStyleManager;
import app.todolist.model.WidgetSettingInfo;
import app.todolist.view.ShaderView;
import app.todolist.view.WidgetPreviewView;
import app.billing.BillingProducts;
import app.todolist.util.PreferenceStore;
import app.todolist.util.NetworkUtils;
import app.todolist.util.ViewUtils;
import app.model.ItemSpan;
import app.model.WidgetStyle;
import app.todolist.promo.HomePromptManager;
import app.adapter.ItemHolder;
import app.resource.ResourceManager;
import app.skin.SkinUtils;
import app.skin.TransferListener;
import app.util.AppLog;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.widget.WidgetUpdater;

import callback.CategoryPickListener;
import callback.ItemSelectListener;

import com.lorberio.resimpl.skin.data.SkinEntry;

import listener.ItemClickListener;

import popup.PopupBuilder;

import toast.ToastUtils;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

import widgetadapter.WidgetStyleAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses only have to return the widget type; the type picks the layout, the style list, the
 * skin image key and the analytics suffix.
 */
public abstract class WidgetSkinSettingActivityBase extends BaseActivity {
    /**
     * Read from the launching intent in onCreate; stays -1 when the intent carries no
     * "appWidgetId" extra, and is echoed back in every result.
     */
    public int appWidgetId;
    public PopupWindow categoryPopup;
    public TaskCategoryAdapter categoryAdapter;
    /**
     * Category last applied by updateCategoryView, possibly null; it is marked as selected each
     * time the category popup opens.
     */
    public TaskCategory selectedCategory;
    public WidgetStyleAdapter styleAdapter;
    public WidgetThemeAdapter skinAdapter;
    public WidgetPreviewView widgetPreviewView;
    /**
     * Skin id at load time; the purchase checks only apply once the current skin or style differs
     * from these starting ids.
     */
    public String initialSkinId;
    public String initialStyleId;
    /**
     * Lets the opacity analytics event fire at most once per resume: onResume clears it and the
     * first progress change sets it.
     */
    public boolean opacityAdjusted = false;

    public ItemHolder widgetHelper;
    // When set, premium skins and styles may be picked freely and are checked on save instead.
    public boolean vipHintEnabled = false;

    /**
     * Holds skin entries whose image download last reported an error; a later result removes the
     * entry, and isDownloading reports membership to the skin list.
     */
    public final HashSet<SkinEntry> pendingDownloads = new HashSet<>();


    public PopupBuilder scopePopup = new PopupBuilder();

    public PopupBuilder fontSizePopup = new PopupBuilder();

    public abstract int getWidgetType();

    /**
     * Working copy that every control edits; WidgetStyleManager only receives it when the save
     * button passes all checks.
     */
    public final WidgetSettingInfo widgetSettingInfo = new WidgetSettingInfo();

    /**
     * Base answer for the premium badge; refreshPreview can still show the badge when
     * vipHintEnabled is set and a premium choice differs from the starting one.
     */
    public boolean needsVip() {
        return false;
    }

    public boolean dismissCategoryPopup() {
        return ViewUtils.dismissPopup(this, this.categoryPopup);
    }

    /**
     * Builds keys such as "standard_" plus the skin's event name, used for the purchase page and
     * analytics.
     */
    public final String getSkinKeyOf(SkinEntry entry) {
        return getWidgetTypeName() + "_" + entry.getEventName();
    }

    public final String getStyleKeyOf(WidgetStyle style) {
        return getWidgetTypeName() + "_" + style.getStyleId();
    }

    /**
     * Types 0 and 1 both map to "standard", 3 to "compact", 2 to "weekly", 4 to "month"; any other
     * type yields "", so keys for it begin with "_".
     */
    public String getWidgetTypeName() {
        int widgetType = getWidgetType();
        if (0 == widgetType || 1 == widgetType) {
            return "standard";
        }
        if (3 == widgetType) {
            return "compact";
        }
        if (2 == widgetType) {
            return "weekly";
        }
        if (4 == widgetType) {
            return "month";
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: settings must be loaded before the style and skin lists read
        // them, widgetHelper must exist before setupViews, and setupStyleList runs first because
        // setupViews checks whether a style is already selected.
        super.onCreate(savedInstanceState);
        HomePromptManager.markFunRedPointShown("widget");
        // Compact widgets (type 3) use the lighter layout.
        if (3 == getWidgetType()) {
            setContentView(R.layout.activity_widget_skin_setting_lite);
        } else {
            setContentView(R.layout.activity_widget_skin_setting);
        }

        // The month widget (type 4) hides the font-size row.
        pageLayer.setVisibleById(R.id.widget_fontsize_layout, 4 != getWidgetType());

        this.appWidgetId = getIntent().getIntExtra("appWidgetId", -1);
        // Setting an OK result with the widget id right away means leaving by back press still
        // reports success to the caller, not only the save button.
        setWidgetResult();
        setToolbarTitleRes(R.string.widget_setting_title);

        loadWidgetSettings();

        widgetHelper = new ItemHolder(findViewById(R.id.widget_setting_root));

        setupStyleList(this);

        setupViews(this);

        try {
            // Skins of type 2 fade the bottom cover to "black-4", others to "bg"; if parsing or
            // the lookup throws, the cover keeps whatever background the layout gave it.
            String colorTag = currentEntry.getType() == 2 ? "black-4" : "bg";
            findViewById(R.id.widget_bottom_cover).setBackground(SkinUtils.parseShapeDrawable(currentEntry, "shape_rect_orientation:t2b_gradient:transparent:" + colorTag));
        } catch (Exception ignored) {
        }

        // All widgets are refreshed when the feature version changed or when this page is shown
        // for this widget type the first time.
        boolean shouldUpdate = HomePromptManager.syncFunVersion("ver_widget");
        if (!PreferenceStore.isWsPageShow(getWidgetType())) {
            PreferenceStore.setWsPageShow(getWidgetType(), true);
            shouldUpdate = true;
        }
        if (shouldUpdate) {
            WidgetUpdater.broadcastUpdateAll();
        }

        // Run once more after the views exist so the shader matches the loaded style id.
        updateShaderVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here makes the opacity event count once per visit to the page.
        this.opacityAdjusted = false;
        EventTracker.getInstance().logEvent("widget_setting_show");
        EventTracker.getInstance().logEvent("widget_setting_show_" + getWidgetTypeName());
        if (PreferenceStore.isNewUser()) {
            EventTracker.getInstance().logEvent("newuser_widget_setting_show_" + getWidgetTypeName());
        }
    }

    public final void loadWidgetSettings() {
        int widgetType = getWidgetType();

        WidgetSettingInfo settingInfo = WidgetStyleManager.getInstance().getSettingInfoByType(widgetType);

        AppLog.logWithCaller("widget", " mWidgetSettingInfo = " + widgetType + " " + settingInfo);
        // The manager's object is copied into the activity's own instance, so edits on this page
        // act on widgetSettingInfo until save.
        widgetSettingInfo.copyData(settingInfo);
        AppLog.logWithCaller("widget", " mWidgetSettingInfo = " + widgetSettingInfo);

        // Starting ids are captured before any user change; refreshPreview and the save button
        // compare against them.
        initialStyleId = widgetSettingInfo.getWidgetStyleId();
        initialSkinId = widgetSettingInfo.getSkinIdCompat();
    }

    public final void setupStyleList(BaseActivity activity) {
        RecyclerView widgetStyleRv = (RecyclerView) findViewById(R.id.widget_style_rv);
        int widgetType = getWidgetType();
        List<WidgetStyle> widgetStyleList = null;
        // Only standard (0, 1) and compact (3) widgets have a style list; for weekly and month the
        // list is hidden and styleAdapter stays null.
        if (isStandardType(widgetType)) {
            widgetStyleList = WidgetStyleManager.getInstance().getStandardStyles();
        } else if (isCompactType(widgetType)) {
            widgetStyleList = WidgetStyleManager.getInstance().getCompactStyles();
        }
        if (widgetStyleList != null && widgetStyleList.size() > 0) {
            widgetStyleRv.setVisibility(View.VISIBLE);
            widgetStyleRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            styleAdapter = new WidgetStyleAdapter();
            styleAdapter.setItemSelectListener(new ItemSelectListener<WidgetStyle>() {
                @Override // callback.ItemSelectListener
                public boolean onItemSelect(WidgetStyle entry, int position) {
                    // A shadow-enabled style needs a purchase unless vipHintEnabled defers that
                    // check to save; then the purchase page opens and false is returned without
                    // touching the settings.
                    if (!vipHintEnabled && entry.isShadowEnabled() && !BillingProducts.hasAnyPurchase()) {
                        startVipWithData(activity, "widget", getStyleKeyOf(entry), getWidgetTypeName());
                        EventTracker.getInstance().logEvent("widget_setting_theme_click_vip");
                        return false;
                    } else {
                        // Choosing a style clears the skin id and skin highlight, keeping style
                        // and skin mutually exclusive; skinAdapter may still be null if this runs
                        // before setupViews.
                        widgetSettingInfo.setWidgetStyleId(entry.getStyleId());
                        getSkinAdapterOfStyle().selectStyleById(entry.getStyleId());

                        widgetSettingInfo.setSkinId(null);
                        if (getSkinAdapter() != null) {
                            getSkinAdapter().selectTheme(null);
                        }
                        refreshPreview();
                        EventTracker.getInstance().logEventWithParam("widget_set_prostyle_click_total", "data", getWidgetTypeName() + "_" + entry.getStyleId());
                        return true;
                    }
                }
            });
            styleAdapter.setItems(widgetStyleList);
            widgetStyleRv.setAdapter(styleAdapter);
            // Highlights the saved style, if any, after the items are set.
            styleAdapter.selectStyleById(widgetSettingInfo.getWidgetStyleId());
        } else {
            widgetStyleRv.setVisibility(View.GONE);
        }
    }

    public final boolean isStandardType(int widgetType) {
        return 1 == widgetType || widgetType == 0;
    }

    public final boolean isCompactType(int widgetType) {
        return 3 == widgetType;
    }

    public final void setupViews(BaseActivity activity) {
        this.widgetPreviewView = (WidgetPreviewView) widgetHelper.findView(R.id.widgetPreviewView);
        RecyclerView widgetSkinRv = (RecyclerView) widgetHelper.findView(R.id.widget_theme_rv);
        widgetSkinRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Skins are fetched with type -1 and copied into a new list before handing them to the
        // adapter.
        List<SkinEntry> skinEntries = ResourceManager.getSkin().getSkinsOfType(-1);

        skinAdapter = new WidgetThemeAdapter(this, new ArrayList<>(skinEntries));
        skinAdapter.setItemClickListener(new ItemClickListener<SkinEntry>() {
            @Override // listener.ItemClickListener
            public void onItemClick(SkinEntry entry, int position) {
                EventTracker.getInstance().logEvent(entry.isPremium() ? "widget_setting_theme_click_vip" : "widget_setting_theme_click");
                // Premium skins go to the purchase page unless a purchase exists or vipHintEnabled
                // postpones the check to save.
                if (!vipHintEnabled && entry.isPremium() && !BillingProducts.hasAnyPurchase()) {
                    startVipWithData(activity, "widget", getSkinKeyOf(entry), getWidgetTypeName());
                } else if (entry.isDownloaded() || entry.isSkinImageExists(getWidgetType() == 4 ? "calendarImg" : "widgetHeadBg")) {
                    widgetSettingInfo.setSkinId(entry.getSkinId());
                    getSkinAdapter().selectTheme(entry);
                    // Applying a skin sets the style id to "" and clears the style highlight with
                    // -1, mirroring how picking a style clears the skin.
                    widgetSettingInfo.setWidgetStyleId("");
                    if (getSkinAdapterOfStyle() != null) {
                        getSkinAdapterOfStyle().setSelectedPosition2(-1);
                    }
                    refreshPreview();
                    EventTracker.getInstance().logEventWithParam("widget_set_prostyle_click_total", "data", getWidgetTypeName() + "_" + entry.getEventName());
                } else {
                    // Without network the download is not started and a toast is shown.
                    if (!NetworkUtils.canUseNetwork(MainApplication.getInstance())) {
                        ToastUtils.show(activity, R.string.network_error_and_check);
                        return;
                    }
                    String imageKey = (getWidgetType() == 4) ? "calendarImg" : "widgetHeadBg";
                    // The download callbacks only update the error set and redraw the list; the
                    // user taps the skin again to apply it once its image exists.
                    entry.downloadSkinImage(imageKey, new TransferListener() {
                        @Override
                        public void onResult(String url, boolean isSuccess, String dst) {
                            // runOnUiThread keeps the set change and adapter refresh on the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getPendingDownloads().remove(entry);
                                    if (getSkinAdapter() != null) {
                                        getSkinAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgress(String url, long current, long total) {
                        }

                        @Override
                        public void onError(String url) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getPendingDownloads().add(entry);
                                    if (getSkinAdapter() != null) {
                                        getSkinAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // The saved skin is highlighted only when no style is selected, so a saved style takes
        // precedence in the lists.
        if (this.styleAdapter == null || this.styleAdapter.getSelectedPosition2() == -1) {
            this.skinAdapter.selectThemeById(this.widgetSettingInfo.getSkinIdCompat());
        }
        widgetSkinRv.setAdapter(this.skinAdapter);

        this.widgetHelper.setOnClickListenerForIds(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (v.getId() == R.id.widget_setting_btn) {
                    String skinIdCompat = widgetSettingInfo.getSkinIdCompat();
                    String styleId = widgetSettingInfo.getWidgetStyleId();
                    SkinEntry skinEntry = ResourceManager.getSkin().findSkinEntry(skinIdCompat);

                    WidgetStyle style = StringUtils.isEmpty(styleId) ? null : WidgetStyleManager.getInstance().getStyle(styleId);


                    // With vipHintEnabled and no purchase, saving is blocked only when the choice
                    // changed from the starting ids and the current style is shadow-enabled or the
                    // skin is premium; the purchase key names the style if one is set, else the
                    // skin.
                    if (vipHintEnabled && !BillingProducts.hasAnyPurchase() && (!(StringUtils.equals(skinIdCompat, initialSkinId) &&
                            StringUtils.equals(styleId, initialStyleId)) && ((style != null && style.isShadowEnabled()) || skinEntry.isPremium()))) {
                        String fSkinKey = style != null ? getStyleKeyOf(style) : getSkinKeyOf(skinEntry);
                        startVipWithData(activity, "widget", fSkinKey, getWidgetTypeName());
                        return;
                    }

                    AppLog.logWithCaller("widget", " mWidgetSettingInfo = " + widgetSettingInfo);
                    // Persists the working copy; saveAndFinish then sets the result, closes the
                    // page and refreshes all widgets.
                    WidgetStyleManager.getInstance().saveSettingInfo(widgetSettingInfo);

                    saveAndFinish();

                    String key = "";

                    // The analytics key prefers the style, e.g. "standard_" plus its id, and falls
                    // back to the skin's event name.
                    if (style != null) {
                        key = getWidgetTypeName() + "_" + style.getStyleId();
                    }

                    if (StringUtils.isEmpty(key)) {
                        key = getWidgetTypeName() + "_" + skinEntry.getEventName();
                    }

                    if (StringUtils.isEmpty(key)) {
                        EventTracker.getInstance().logEvent("widget_set_prostyle_save_total");
                    } else {
                        EventTracker.getInstance().logEventWithParam("widget_set_prostyle_save_total", "data", key);
                    }

                    EventTracker.getInstance().logEvent("widget_setting_save_click");
                    EventTracker.getInstance().logEvent("widget_setting_save_" + getWidgetTypeName());
                    if (PreferenceStore.isNewUser()) {
                        EventTracker.getInstance().logEvent("newuser_widget_setting_save_" + getWidgetTypeName());
                    }
                    // Font indices 0, 1 and 2 log the suffixes n, l and h; other values log no
                    // font event.
                    int fontSizeIndex = widgetSettingInfo.getFontIndex();
                    if (fontSizeIndex == 0) {
                        EventTracker.getInstance().logEvent("widget_setting_fontsize_save_n");
                    } else if (fontSizeIndex == 1) {
                        EventTracker.getInstance().logEvent("widget_setting_fontsize_save_l");
                    } else if (fontSizeIndex == 2) {
                        EventTracker.getInstance().logEvent("widget_setting_fontsize_save_h");
                    }
                } else if (v.getId() == R.id.widget_setting_category) {
                    // The remaining ids open their popups; each popup applies its choice to
                    // widgetSettingInfo and refreshes the preview itself.
                    showCategoryPopup(activity);
                    EventTracker.getInstance().logEvent("widget_setting_category_click");
                } else if (v.getId() == R.id.widget_setting_scope) {
                    showScopePopup(activity);
                    EventTracker.getInstance().logEvent("widget_setting_scope_click");
                } else if (v.getId() == R.id.widget_setting_fontsize) {
                    showFontSizePopup(activity);
                    EventTracker.getInstance().logEvent("widget_setting_fontsize_click");
                }
            }
        }, R.id.widget_setting_btn, R.id.widget_setting_category, R.id.widget_setting_scope, R.id.widget_setting_fontsize);
        // The saved value is set before the listener is attached, so loading does not redraw the
        // preview or log a toggle event.
        this.widgetHelper.setCheckedById(R.id.widget_setting_switch, this.widgetSettingInfo.isShowCompleted());
        this.widgetHelper.setOnCheckedChangeListenerById(R.id.widget_setting_switch, new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                widgetSettingInfo.setShowCompleted(isChecked);
                refreshPreview();

                if (isChecked) {
                    EventTracker.getInstance().logEvent("widget_setting_completed_on");
                } else {
                    EventTracker.getInstance().logEvent("widget_setting_completed_off");
                }
            }
        });

        final View opacityLayout = this.widgetHelper.findView(R.id.widget_opacity_layout);
        View seekBarLayout = this.widgetHelper.findView(R.id.opacity_seekbar_layout);
        final SeekBar seekBar = (SeekBar) this.widgetHelper.findView(R.id.opacity_seekbar);
        // One Rect is reused for every forwarded touch to avoid allocating on each event.
        final Rect rect = new Rect();

        // Touches anywhere on the row drive the seek bar, so the user need not hit the thin bar
        // itself.
        seekBarLayout.setOnTouchListener(
                (view, motionEvent) -> forwardTouchToSeekBar(opacityLayout, rect, seekBar, view, motionEvent)
        );

        // Detaching the listener first keeps the initial setProgress from saving, redrawing or
        // logging an adjust event.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(this.widgetSettingInfo.getOpacity());
        // Shows the opacity as a percentage, e.g. 80 becomes "80%".
        this.widgetHelper.bindTextById(R.id.widget_opacity_max, String.format(Locale.getDefault(), "%d%%", Integer.valueOf(this.widgetSettingInfo.getOpacity())));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar2, int progressInt, boolean fromUser) {
                widgetSettingInfo.setOpacity(progressInt);
                widgetHelper.bindTextById(R.id.widget_opacity_max, String.format(Locale.getDefault(), "%d%%", Integer.valueOf(widgetSettingInfo.getOpacity())));
                refreshPreview();

                if (!opacityAdjusted) {
                    opacityAdjusted = true;
                    EventTracker.getInstance().logEvent("widget_setting_opacity_adjust");
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar2) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar2) {
            }
        });

        // updateCategoryView also calls refreshPreview, which draws the first preview from the
        // loaded settings.
        updateCategoryView(this.widgetSettingInfo.findTaskCategory());

        updateShaderVisibility();

        updateScopeLabel(this.widgetSettingInfo.getScope());

        updateFontSizeLabel(this.widgetSettingInfo.getFontIndex());
    }

    public void refreshPreview() {
        // Starts from needsVip(), then may turn the badge on below; it is never turned off inside
        // the block.
        this.widgetHelper.setVisibleById(R.id.widget_setting_vip, needsVip());
        if (vipHintEnabled && !BillingProducts.hasAnyPurchase()) {
            String curId = widgetSettingInfo.getSkinIdCompat();
            String styleId = widgetSettingInfo.getWidgetStyleId();
            // The badge is forced on only when the current choice differs from the starting ids
            // and is a shadow-enabled style or a premium skin; && binds tighter than ||, so a
            // premium skin alone is enough.
            if (!StringUtils.equals(curId, initialSkinId) || !StringUtils.equals(styleId,initialStyleId)) {
                SkinEntry entry = ResourceManager.getSkin().getSkinOrDefault(curId);
                WidgetStyle style = StringUtils.isEmpty(styleId)?null : WidgetStyleManager.getInstance().getStyle(styleId);
                if (style!=null && style.isShadowEnabled() || entry.isPremium()) {
                    this.widgetHelper.setVisibleById(R.id.widget_setting_vip, true);
                }
            }
        }

        if (this.widgetPreviewView != null) {
            // Skipped while the preview view is not yet bound, as during setupStyleList.
            this.widgetPreviewView.refreshWhenLaidOut(this.widgetSettingInfo,true);
            updateShaderVisibility();
        }
    }

    /**
     * The result is set before onBackPressed closes the page; the broadcast then makes every
     * placed widget redraw with the saved settings.
     */
    public void saveAndFinish() {
        setResultAndClose();
        onBackPressed();
        WidgetUpdater.broadcastUpdateAll();
    }

    public final void setWidgetResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", this.appWidgetId);
        // -1 is Activity.RESULT_OK; the widget id extra tells the caller which widget was
        // configured.
        setResult(-1, resultValue);
    }

    /**
     * Same OK result as setWidgetResult, set again at save time.
     */
    public final void setResultAndClose() {
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", this.appWidgetId);
        setResult(-1, resultValue);
    }

    public boolean isDownloading(SkinEntry entry) {
        return this.pendingDownloads.contains(entry);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showCategoryPopup(BaseActivity activity) {
        // Does nothing if the page is finishing, destroyed or its views are not bound yet.
        if (!isFinishing() && !isDestroyed() && widgetHelper != null) {
            // The popup, its view and categoryAdapter are built once and reused; later opens only
            // refresh the list.
            if (this.categoryPopup == null) {
                this.categoryPopup = new PopupWindow();
                this.categoryPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                this.categoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                this.categoryPopup.setOutsideTouchable(true);
                this.categoryPopup.setFocusable(true);
                this.categoryPopup.setElevation(ScreenUtils.dpToPxRounded(8));

                View popupView = LayoutInflater.from(activity).inflate(R.layout.task_category_popup_layout, null);
                RecyclerView listRv = popupView.findViewById(R.id.categoryListRecyclerView);
                listRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                this.categoryAdapter = new TaskCategoryAdapter(true);
                listRv.setAdapter(this.categoryAdapter);
                this.categoryAdapter.setItemClickListener(new ItemClickListener<TaskCategory>() {
                    @Override
                    public void onItemClick(TaskCategory category, int position) {
                        dismissCategoryPopup();
                        // A null category at position 0 is the default "all" entry and clears the
                        // filter; a null at any other position opens category creation and applies
                        // the category picked there.
                        if (category == null) {
                            if (position == 0) {
                                updateCategoryView(null);
                            } else {
                                showCreateCategory(activity, null, new CategoryPickListener() {
                                    @Override
                                    public void onCategoryPicked(TaskCategory category) {
                                        updateCategoryView(category);
                                    }
                                });
                                EventTracker.getInstance().logEvent("categorycreate_page_show_taskdetail");
                            }
                        } else {
                            updateCategoryView(category);
                        }
                    }
                });
                this.categoryPopup.setContentView(popupView);
            }

            if (categoryAdapter != null) {
                // Reloaded on each open so categories created since the last open appear, with the
                // current one marked.
                List<TaskCategory> categoryList = TaskManager.getInstance().getCategoryOptions();
                this.categoryAdapter.setItems(categoryList);
                this.categoryAdapter.setSelectedCategory(selectedCategory);
                this.categoryAdapter.notifyDataSetChanged();
            }

            ViewUtils.showPopupWindowAtLocation(this, widgetHelper.findView(R.id.widget_setting_category), categoryPopup, false, false);
        }
    }

    public void showFontSizePopup(BaseActivity activity) {
        if (!isFinishing() && !isDestroyed() && widgetHelper != null) {
            View anchorView = widgetHelper.findView(R.id.widget_setting_fontsize);
            // The content is built in a callback each time the popup shows.
            fontSizePopup.show(activity, R.layout.popup_layout_rv, anchorView, popupView -> {
                if (popupView != null) {
                    RecyclerView listRv = popupView.findViewById(R.id.popup_rv);
                    listRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    PopupAdapter adapter = new PopupAdapter();
                    ArrayList<ItemSpan> items = new ArrayList<>();
                    // The ItemSpan's first value is the font index stored in the settings: 0
                    // normal, 1 large, 2 huge.
                    items.add(new ItemSpan(0, R.string.widget_font_normal));
                    items.add(new ItemSpan(1, R.string.widget_font_large));
                    items.add(new ItemSpan(2, R.string.widget_font_huge));
                    adapter.setItems(items);
                    adapter.setItemClickListener((entry, position) -> {
                        fontSizePopup.dismiss();
                        updateFontSizeLabel(entry.getX());
                        widgetSettingInfo.setFontIndex(entry.getX());
                        refreshPreview();
                        if (entry.getX() == 0) {
                            EventTracker.getInstance().logEvent("widget_setting_fontsize_click_n");
                        } else if (entry.getX() == 1) {
                            EventTracker.getInstance().logEvent("widget_setting_fontsize_click_l");
                        } else if (entry.getX() == 2) {
                            EventTracker.getInstance().logEvent("widget_setting_fontsize_click_h");
                        }
                    });
                    listRv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }


    /**
     * Indices outside 0 to 2 leave the label as it was.
     */
    public void updateFontSizeLabel(int fontIndex) {
        if (fontIndex == 0) {
            widgetHelper.setTextResById(R.id.widget_setting_fontsize, R.string.widget_font_normal);
        } else {
            if (fontIndex == 1) {
                widgetHelper.setTextResById(R.id.widget_setting_fontsize, R.string.widget_font_large);
            } else {
                if (fontIndex == 2) {
                    widgetHelper.setTextResById(R.id.widget_setting_fontsize, R.string.widget_font_huge);
                }
            }
        }
    }

    public void showScopePopup(BaseActivity activity) {
        if (isFinishing() || isDestroyed() || widgetHelper == null) return;
        View anchor = widgetHelper.findView(R.id.widget_setting_scope);
        // Scope choices are 0, labelled with widget_title and logged as all tasks, and 1, today.
        scopePopup.show(activity, R.layout.popup_layout_rv, anchor, new PopupBuilder.ViewCallback() {
                    @Override
                    public void onViewCreated(View popupView) {
                        if (popupView == null) return;
                        RecyclerView listRv = popupView.findViewById(R.id.popup_rv);
                        listRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        PopupAdapter adapter = new PopupAdapter();
                        ArrayList<ItemSpan> items = new ArrayList<>();
                        items.add(new ItemSpan(0, R.string.widget_title));
                        items.add(new ItemSpan(1, R.string.today));
                        adapter.setItems(items);
                        adapter.setItemClickListener(new ItemClickListener<ItemSpan>() {
                            @Override
                            public void onItemClick(ItemSpan entry, int position) {
                                scopePopup.dismiss();
                                updateScopeLabel(entry.getX());
                                widgetSettingInfo.setScope(entry.getX());
                                refreshPreview();

                                if (entry.getX() == 0) {
                                    EventTracker.getInstance().logEvent("widget_setting_scope_click_alltask");
                                } else if (entry.getX() == 1) {
                                    EventTracker.getInstance().logEvent("widget_setting_scope_click_today");
                                }
                            }
                        });
                        listRv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Any scope other than 0 or 1 leaves the label unchanged.
     */
    public void updateScopeLabel(int scope) {
        if (scope == 0) {
            widgetHelper.setTextResById(R.id.widget_setting_scope, R.string.widget_title);
        } else if (scope == 1) {
            widgetHelper.setTextResById(R.id.widget_setting_scope, R.string.today);
        }
    }

    public final void updateCategoryView(TaskCategory category) {
        // A null category or one with index 1 shows the default widget_title label; the stored
        // name is "" for null.
        if (category == null || category.getIndex() == 1) {
            widgetHelper.setTextResById(R.id.widget_setting_category, R.string.widget_title);
        } else {
            widgetHelper.bindTextById(R.id.widget_setting_category, category.getCategoryName());
        }
        this.selectedCategory = category;
        this.widgetSettingInfo.setCategoryName(category != null ? category.getCategoryName() : "");
        // Every category change redraws the preview, including the one during setup.
        refreshPreview();
    }

    public final void updateShaderVisibility() {
        // The shader is shown only when the style id is not in the manager's defaultSkinIds set.
        boolean needShader = !WidgetStyleManager.defaultSkinIds.contains(this.widgetSettingInfo.widgetStyleId);
        this.pageLayer.setVisibleById(R.id.widget_setting_shaderView, needShader);
        if (needShader) {
            ShaderView ShaderView = (ShaderView) findViewById(R.id.widget_setting_shaderView);
            // Positioning waits until the preview has a size, since the shader copies its width
            // and height.
            ViewUtils.waitForViewSize(widgetPreviewView, (width, height) -> {
                updateShaderPosition(ShaderView, width, height);
            });
        }
    }

    private void updateShaderPosition(ShaderView ShaderView, int width, int height) {
        // The shade sits 12dp from the top; for the "normal16_yellowflower" style it moves to 48dp
        // and loses 36dp of height.
        int standardTop = ScreenUtils.dpToPxRounded(12);
        if ("normal16_yellowflower".equals(this.widgetSettingInfo.widgetStyleId)) {
            standardTop = ScreenUtils.dpToPxRounded(48);
            height -= ScreenUtils.dpToPxRounded(36);
        }
        // Centres the shade horizontally: on a 1080px screen with a 900px preview the left offset
        // is (1080 - 900) / 2 = 90.
        ShaderView.setShadeBounds(width, height, (int) ((ScreenUtils.getScreenWidth() - width) / 2.0F), standardTop);
    }

    // Forwards touches on the seek bar's row to the seek bar, vertically centred on the opacity layout.
    private static boolean forwardTouchToSeekBar(View opacityLayout, Rect rect, SeekBar seekBar, View view, MotionEvent motionEvent) {
        // The x position, times, action and meta state are kept; only y is replaced by the centre
        // of the opacity layout's hit rect, e.g. top 200 and height 60 give y 230.
        opacityLayout.getHitRect(rect);
        MotionEvent fakeMotionEvent = MotionEvent.obtain(
                motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getX(),
                rect.top + rect.height() / 2, motionEvent.getMetaState());
        return seekBar.onTouchEvent(fakeMotionEvent);
    }

    /**
     * Listener code reads the adapters through these getters, so they may be null before the lists
     * are built.
     */
    private WidgetThemeAdapter getSkinAdapter() {
        return this.skinAdapter;
    }

    private WidgetStyleAdapter getSkinAdapterOfStyle() {
        return this.styleAdapter;
    }

    /**
     * Gives the download callbacks access to the error set.
     */
    private HashSet getPendingDownloads() {
        return this.pendingDownloads;
    }
}
