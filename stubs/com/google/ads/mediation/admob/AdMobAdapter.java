/*
 * Stand-in for play-services-ads' com.google.ads.mediation.admob.AdMobAdapter (play-services-ads
 * is not on the class path). The app only compares its class name with the adapter named in an
 * ad's ResponseInfo.
 */
package com.google.ads.mediation.admob;

/**
 * Empty, unlike the library class, which is a working mediation adapter.
 */
public final class AdMobAdapter {
}
