/*
 * Callback interface an ad adapter reports to during one load. Every event names the adapter
 * except onAdFailed, which gets only the message.
 */
package events;

import mediation.ad.adapter.IAdMediationAdapter;

/**
 * Told about one ad load of an adapter: the request, then either a load or a failure, and later
 * the impression and clicks of the shown ad.
 */
public interface AdEventListener {
    void onAdRequested(IAdMediationAdapter adapter);

    void onAdLoaded(IAdMediationAdapter adapter);

    /** msg is the network's message and code, or "TIME_OUT" when no answer came in time. */
    void onAdFailed(String msg);

    void onAdImpression(IAdMediationAdapter adapter);

    void onAdClicked(IAdMediationAdapter adapter);
}
