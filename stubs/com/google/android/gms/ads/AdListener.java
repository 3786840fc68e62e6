/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Receives banner events; with the stand-in AdView only
 * onAdFailedToLoad (no fill) is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
