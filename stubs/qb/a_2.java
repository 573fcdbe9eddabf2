/*
 * Stand-in for Matisse's entry point (com.zhihu.matisse.Matisse, Matisse is not served), under the
 * names its caller uses: c(activity) = from, a(mimeTypes) = choose.
 */
package qb;

import android.app.Activity;

import com.zhihu.matisse.MimeType;

import java.lang.ref.WeakReference;
import java.util.Set;

public class a_2 {
    public final WeakReference<Activity> activity;

    private a_2(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The picker is started from activity and answers to it.
     */
    public static a_2 c(Activity activity) {
        return new a_2(activity);
    }

    /**
     * The kinds of media the picker offers.
     */
    public b_2 a(Set<MimeType> mimeTypes) {
        return new b_2(this, mimeTypes);
    }
}
