// Stand-in for the ad SDK's interstitial load callback, which no registry here serves.
package com.google.android.gms.ads.interstitial;

/**
 * Lacks the real class's onAdFailedToLoad.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
