/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is not served): holds the
 * context that LitePal.initialize was given.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    static Context sContext;

    /** The context given to LitePal.initialize; throws before that call. */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return sContext;
    }
}
