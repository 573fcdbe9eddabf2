/*
 * Stand-in for play-services-ads' com.google.android.gms.ads.AdListener (play-services-ads is not
 * on the class path): the callbacks of a banner AdView; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * This stub lacks the library's onAdClicked callback.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
