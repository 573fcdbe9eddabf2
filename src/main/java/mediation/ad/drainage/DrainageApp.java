/*
 * Carries one promoted entry as Gson fills it from JSON. There are no setters, so the fields
 * change only by parsing. The image helpers fetch an icon or image URL through ImageLoader, either
 * warming the cache or loading into a view, and do nothing when the url is empty or no context or
 * view is at hand.
 */
package mediation.ad.drainage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import ad.report.ImageLoader;
import mediation.ad.adapter.AdAdapterSettings;

/**
 * One cross-promoted app or web page of the drainage config (read with Gson): what the ad card
 * shows and where a tap leads. type is "app" (open or install pkg) or "web" (open link).
 */
public class DrainageApp {
    /**
     * Gson sets these by field name, so renaming one breaks parsing of the config; a key absent
     * from the JSON leaves its field null.
     */
    private String pkg;
    private String type;
    private String title;
    private String description;
    private String button;
    private String icon;
    private String image;
    private String link;

    public String getPkg() {
        return pkg;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButton() {
        return button;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    /** Fetches the picture at url into Glide's cache so the card shows it at once. */
    public void preload(String url) {
        // Uses the application context because the entry holds none of its own; when that context
        // is not set yet, the static overload returns without loading.
        preload(AdAdapterSettings.getAppContext(), url);
    }

    public static void preload(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getRequestManager(context).load(url).preload();
    }

    public void showInImageView(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The view's own context picks the request manager, and loading into the view replaces any
        // load still pending for it.
        ImageLoader.getRequestManager(imageView.getContext()).load(url).into(imageView);
    }
}
