/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. An empty view that never shows an ad: loadAd posts to the main
 * thread a call of the AdListener's onAdFailedToLoad with a no-fill LoadAdError (code 3), using
 * the listener set at that time (so one set right after loadAd is still told). Ad size and unit id
 * are accepted and not used; pause and resume have nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private volatile AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
