/*
 * Logs a verbose ADS message each time the banner it is attached to finishes loading an ad.
 */
package com.fenvolia.common;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final AdManager adManager;

    BannerAdListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdLoaded() {
        Log.v("ADS", "Ad loaded");
    }

}
