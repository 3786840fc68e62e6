/*
 * Receives the result of an interstitial load and hands a loaded ad to the loader's AdManager,
 * where showInterstitial can use it.
 */
package com.fenvolia.common;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialLoader loader;

    InterstitialLoadCallback(InterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        loader.adManager.setInterstitialAd(interstitialAd);
        Log.v("ADS", "Interstitial loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load stores nothing, so the AdManager keeps whatever ad it already had, or
        // none.
        super.onAdFailedToLoad(loadAdError);
    }
}
