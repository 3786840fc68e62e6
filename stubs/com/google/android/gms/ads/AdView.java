/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. A banner view that never gets an ad; see BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
