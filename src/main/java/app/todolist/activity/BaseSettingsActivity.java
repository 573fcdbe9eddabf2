/*
 * Provides an abstract settings screen that shows a vertical RecyclerView of ConfirmDialogConfig
 * rows built by the subclass's createItems, with the activity itself as the adapter's click and
 * check listener. The static helpers store booleans and longs in PreferenceStore under the given
 * key plus a type suffix, so one key used with both types maps to two separate entries. Row
 * updates go through findItem, which matches the key against each item's title, then change the
 * item and post a refresh of that single row. onCreate must have run before reloadItems, which
 * uses the adapter without a null check.
 */
package app.todolist.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.todolist.adapter.BaseSettingsAdapter;
import app.todolist.util.PreferenceStore;
import listener.CheckListener;
import listener.ItemClickListener;
import app.model.ConfirmDialogConfig;
import app.adapter.ItemHolder;

import java.util.List;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public abstract class BaseSettingsActivity extends BaseActivity implements ItemClickListener<ConfirmDialogConfig>, CheckListener<ConfirmDialogConfig> {

    /**
     * Both fields are assigned in onCreate and stay null before it; scheduleItemRefresh, findItem
     * and findItemView check for that.
     */
    public RecyclerView recyclerView;
    public BaseSettingsAdapter adapter;

    /**
     * The key gets a "_bool" suffix, e.g. key "sound" is stored as "sound_bool", kept apart from
     * saveLong's "_long" entries.
     */
    public static void saveBoolean(String key, boolean value) {
        PreferenceStore.putBoolean(key + "_bool", value);
    }

    public static void saveLong(String key, long value) {
        PreferenceStore.putLong(key + "_long", value);
    }

    /**
     * Returns false when nothing has been saved under key + "_bool".
     */
    public static boolean loadBoolean(String key) {
        return PreferenceStore.getBoolean(key + "_bool", false);
    }

    public static boolean loadBooleanWithDefault(String key, boolean defaultChecked) {
        return PreferenceStore.getBoolean(key + "_bool", defaultChecked);
    }

    /**
     * Returns 0 when nothing has been saved under key + "_long".
     */
    public static long loadLong(String key) {
        return PreferenceStore.getLong(key + "_long", 0);
    }

    /**
     * Called once in onCreate and again on every reloadItems; the list it returns is handed to the
     * adapter's setItems.
     */
    public abstract List<ConfirmDialogConfig> createItems();

    /**
     * Posting defers the refresh to the RecyclerView's message queue, so it runs after the current
     * call returns; with no RecyclerView yet, nothing happens.
     */
    public void scheduleItemRefresh(ConfirmDialogConfig config) {
        if (recyclerView != null) {
            recyclerView.post(() -> refreshItem(config));
        }
    }

    private void refreshItem(ConfirmDialogConfig config) {
        if (adapter == null) {
            return;
        }
        // indexOf uses ConfirmDialogConfig's equals; it gives -1 when the item is no longer in the
        // adapter, e.g. after reloadItems replaced the list, and then no row is refreshed.
        int adapterPosition = adapter.getItems().indexOf(config);
        if (adapterPosition == -1) {
            return;
        }
        adapter.notifyItemChanged(adapterPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_base);
        recyclerView = findViewById(R.id.settings_base_rv);
        adapter = new BaseSettingsAdapter(this);
        // Items are set before the layout manager and adapter are attached, so the first layout
        // already has the rows.
        adapter.setItems(createItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setCheckListener(this);
        adapter.setItemClickListener(this);
    }

    public void reloadItems() {
        adapter.setItems(createItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * The icon resource id is fixed at 1, and visible only controls setShowIcon, not the item's
     * visible flag.
     */
    public ConfirmDialogConfig createItem(int titleId, boolean visible) {
        return new ConfirmDialogConfig.Builder()
                .setIconResId(1)
                .setTitleResId(titleId)
                .setShowIcon(visible)
                .build();
    }

    /**
     * Find ConfirmDialogConfig item by key
     */
    public ConfirmDialogConfig findItem(String key) {
        if (adapter != null) {
            for (ConfirmDialogConfig item : adapter.getItems()) {
                // The key is compared with the item's title; a null key matches nothing, and with
                // duplicate titles the first item in adapter order wins.
                if (key != null && key.equals(item.getTitle())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Find ItemHolder by key
     */
    public ItemHolder findItemView(String key) {
        if (adapter != null) {
            // Returns null before onCreate has created the adapter.
            return adapter.getHolderByKey(key);
        }
        return null;
    }

    /**
     * Set item message text by key
     * @param key Item key
     * @param intValue String resource ID
     */
    public void setItemIntValue(String key, int intValue) {
        ConfirmDialogConfig item = findItem(key);
        if (item != null) {
            // Clearing the positive text keeps only the resource message, so the row shows the
            // latest value set by either method.
            item.setMessageResId(intValue);
            item.setPositiveText(null);
            scheduleItemRefresh(item);
        }
    }

    /**
     * Set item message text by key
     * @param key Item key
     * @param stringValue String value
     */
    public void setItemStringValue(String key, String stringValue) {
        ConfirmDialogConfig item = findItem(key);
        if (item != null) {
            item.setPositiveText(stringValue);
            // Zeroing the resource id mirrors setItemIntValue, leaving the string as the only
            // message.
            item.setMessageResId(0);
            scheduleItemRefresh(item);
        }
    }

    /**
     * Update item visibility or cancelable status by key
     * @param key Item key
     * @param cancelable 0: false, 1: true, other values: unchanged
     * @param visible 0: false, 1: true, other values: unchanged
     */
    public void updateItemToggles(String key, int cancelable, int visible) {
        ConfirmDialogConfig item = findItem(key);
        if (item != null) {
            boolean notify = false;

            // Only 0 and 1 change a flag; e.g. cancelable 2 with visible 1 leaves cancelable alone
            // and sets visible to true.
            if (cancelable == 0 || cancelable == 1) {
                boolean newCancelable = (cancelable == 1);

                // The setter runs either way, but only a real change marks the row for refresh.
                if (newCancelable != item.isCancelable()) {
                    notify = true;
                }

                item.setCancelable(newCancelable);
            }

            if (visible == 0 || visible == 1) {
                boolean newVisible = (visible == 1);

                if (newVisible != item.isVisible()) {
                    notify = true;
                }

                item.setVisible(newVisible);
            }

            // One refresh covers both flags; when neither changed, no refresh is posted.
            if (notify) {
                scheduleItemRefresh(item);
            }
        }
    }

    /**
     * Update item toggles by key with boolean flags
     * @param key Item key
     * @param cancelable true or false
     * @param visible true or false
     */
    public void updateItemTogglesByFlag(String key, boolean cancelable, boolean visible) {
        // True maps to 1 and false to 0, so both flags are always written.
        updateItemToggles(key, cancelable ? 1 : 0, visible ? 1 : 0);
    }
}
