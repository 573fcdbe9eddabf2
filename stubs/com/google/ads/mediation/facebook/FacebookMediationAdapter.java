/*
 * Stand-in for the AdMob Facebook mediation adapter's
 * com.google.ads.mediation.facebook.FacebookMediationAdapter (not served). The app only compares
 * its class name with the adapter named in an ad's ResponseInfo.
 */
package com.google.ads.mediation.facebook;

/**
 * Empty, unlike the library's working mediation adapter.
 */
public final class FacebookMediationAdapter {
}
