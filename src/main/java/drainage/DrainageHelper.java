/*
 * A singleton keeps one process-wide DrainageConfig and can warm the image loads for that config's
 * apps. The config field is volatile, so a config set on one thread is seen by getConfig on
 * others. prepare is static and does not store the config it is given.
 */
package drainage;

import android.content.Context;

import java.util.List;

import mediation.ad.drainage.DrainageApp;
import mediation.ad.drainage.DrainageConfig;

/**
 * Holds the active drainage config for DrainageAdapter.
 */
public class DrainageHelper {
    private static final DrainageHelper INSTANCE = new DrainageHelper();

    private volatile DrainageConfig config;

    public static DrainageHelper getInstance() {
        return INSTANCE;
    }

    /** Starts fetching the icons and images of the config's apps, so a drainage card shows at once. */
    public static void prepare(Context context, DrainageConfig config) {
        if (context == null || config == null) {
            return;
        }
        List<DrainageApp> apps = config.getDrainageAppList();
        if (apps == null) {
            return;
        }
        // The preloads get the application context, which outlives the calling screen.
        Context appContext = context.getApplicationContext();
        for (DrainageApp app : apps) {
            // Null entries in the list are skipped rather than failing the loop.
            if (app != null) {
                DrainageApp.preload(appContext, app.getIcon());
                DrainageApp.preload(appContext, app.getImage());
            }
        }
    }

    public DrainageConfig getConfig() {
        return config;
    }

    public void setConfig(DrainageConfig config) {
        this.config = config;
    }
}
