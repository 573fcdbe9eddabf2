/*
 * Stand-in for play-services-ads' com.google.android.gms.ads.AdRequest (play-services-ads is not
 * on the class path): an ad request with nothing in it, built by its Builder. No ad is ever
 * loaded in this build.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build() here; the library's Builder also takes keywords and network extras.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
