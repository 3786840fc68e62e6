/*
 * Runnable that AdManager posts to the main thread to load an interstitial with the stored
 * activity, unit id and request. The result goes to an InterstitialLoadCallback that links back to
 * this loader's AdManager.
 */
package com.fenvolia.common;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

class InterstitialLoader implements Runnable {
    final AdManager adManager;
    final Activity activity;
    final String adUnitId;
    final AdRequest request;

    InterstitialLoader(AdManager adManager, Activity activity, String adUnitId, AdRequest request) {
        this.adManager = adManager;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.request = request;
    }

    @Override
    public void run() {
        InterstitialAd.load(activity, adUnitId, request, new InterstitialLoadCallback(this));
    }
}
