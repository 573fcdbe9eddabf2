/*
 * Stand-in for play-services-ads' com.google.android.gms.ads.AdView (play-services-ads is not on
 * the class path): an empty banner container that keeps its size, unit id and listener. No ad is
 * ever loaded into it, so it has no response.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Null until an ad has loaded, which never happens in this build. */
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
