package app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.todolist.MainApplication;
import app.todolist.backup.HourJobService;
import reminder.ReminderScheduler;
import app.todolist.util.DateUtils;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public final String TAG = SyncAdapter.class.getSimpleName();
    public ContentResolver contentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient providerClient, SyncResult syncResult) {
        try {
            HourJobService.scheduleCheckConfig(MainApplication.getInstance(), DateUtils.minutesToMillis(30));
            HourJobService.scheduleCheckConfig2(MainApplication.getInstance(), DateUtils.minutesToMillis(30));
            ReminderScheduler.getInstance().start(MainApplication.getInstance());
        } catch (Exception e) {
        }
    }
}
