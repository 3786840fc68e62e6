package com.fenvolia.common;

/**
 * String resources the common code shows, by the names it uses.
 */
public final class StringRes {
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;

    private StringRes() {
    }
}
