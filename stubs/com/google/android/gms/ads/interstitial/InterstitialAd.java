/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. No interstitial is ever filled: load posts to the main thread a call
 * of the callback's onAdFailedToLoad with a no-fill LoadAdError (code 3), so no InterstitialAd
 * instance is ever made. getLoadsAskedForTest counts the loads asked so far, for tests.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    private static int loadsAsked;

    public static int getLoadsAskedForTest() {
        return loadsAsked;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        loadsAsked++;
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public abstract void show(Activity activity);
}
