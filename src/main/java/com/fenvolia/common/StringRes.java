package com.fenvolia.common;

/**
 * String resources the common code shows, by the names it uses.
 */
public final class StringRes {
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;
    public static final int browseAppTitle = R.string.browse_app_title;
    public static final int browseAppHint = R.string.browse_app_hint;
    public static final int pickFolderExplanation = R.string.pick_folder_explanation;

    private StringRes() {
    }
}
