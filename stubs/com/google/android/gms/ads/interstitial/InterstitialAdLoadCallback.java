/*
 * Stand-in for play-services-ads' InterstitialAdLoadCallback (play-services-ads is not on the
 * class path): told whether an interstitial loaded; each callback does nothing unless overridden.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
