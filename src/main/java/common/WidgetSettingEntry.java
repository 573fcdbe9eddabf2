/*
 * Registers one receiver on the application the first time init runs; later calls return at once.
 * The receiver is never unregistered. Every matching broadcast triggers a full widget refresh,
 * whichever of the four actions arrived.
 */
package common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.widget.WidgetUpdater;

/**
 * Start-up of the home-screen widgets: while the process lives, a change of date, clock, time
 * zone or language redraws every widget, since they show "today" and localized text.
 */
public class WidgetSettingEntry {

    private static boolean initialized;

    /**
     * Synchronized so that two threads racing through the first call cannot both pass the flag
     * check and register twice.
     */
    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WidgetUpdater.broadcastUpdateAll();
            }
        }, filter);
    }
}
