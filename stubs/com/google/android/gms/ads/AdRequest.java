/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, and no ad server is contacted: an ad request carries nothing and
 * every load using it fails with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
