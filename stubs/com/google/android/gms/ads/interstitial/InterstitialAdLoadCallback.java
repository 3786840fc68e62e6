/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Told the outcome of InterstitialAd.load; with the stand-in only
 * onAdFailedToLoad (no fill) is ever called.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
