/*
 * Builds one Wearable data request per item, serialising categories and tasks to JSON with Gson
 * and settings as separate typed values. Every request goes through one sender that stamps it with
 * the time and sends it urgently. A category or task is addressed by its name or sync id in the
 * path, so sending again for the same one replaces that data item.
 */
package share;

import android.content.Context;

import app.AppContextHolder;
import app.todolist.baselib.bean.ShareCategory;
import app.todolist.baselib.bean.ShareData;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

/**
 * Sends categories, tasks and the display settings to the paired watch as Wearable data items,
 * on the paths that TaskManager.handleWearDataItem reads back: "/category?categoryName=<name>"
 * (category_json), "/task?taskSyncId=<sync id>" (task_json) and "/settings". Sending is
 * fire-and-forget; without a watch the data layer just keeps the items.
 */
public class CategorySharer {

    public static void pushCategory(String categoryName, ShareCategory category) {
        // The name goes into the path as it is, so the reading side must parse the same raw text.
        PutDataMapRequest request = PutDataMapRequest.create("/category?categoryName=" + categoryName);
        request.getDataMap().putString("category_json", new Gson().toJson(category));
        send(AppContextHolder.getContext(), request);
    }

    public static void pushTask(Context context, String syncId, ShareData data) {
        PutDataMapRequest request = PutDataMapRequest.create("/task?taskSyncId=" + syncId);
        request.getDataMap().putString("task_json", new Gson().toJson(data));
        send(context, request);
    }

    public static void sendSettings(Context context, int dateFormat, int dueDateIndex, int timeFormat,
            int weekStart, int sortType, long snoozeInterval) {
        PutDataMapRequest request = PutDataMapRequest.create("/settings");
        request.getDataMap().putInt("date_format", dateFormat);
        request.getDataMap().putInt("due_date_index", dueDateIndex);
        request.getDataMap().putInt("time_format", timeFormat);
        request.getDataMap().putInt("week_start", weekStart);
        // Keys must match the reading side exactly, including this upper-case one.
        request.getDataMap().putInt("SORT_TYPE", sortType);
        request.getDataMap().putLong("snooze_interval", snoozeInterval);
        send(context, request);
    }

    private static void send(Context context, PutDataMapRequest request) {
        if (context == null) {
            return;
        }
        // The time makes every send a change, so the watch hears of it even when the data repeats.
        request.getDataMap().putLong("time", System.currentTimeMillis());
        try {
            // Urgent items are synced at once instead of being batched by the data layer; any
            // exception is swallowed so sharing never interrupts the caller.
            Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent());
        } catch (Exception ignored) {
            // No Play services on this device: nothing to share with.
        }
    }
}
