/*
 * Gathers the string resource ids the shared code uses under its own names, so that code reads
 * them through this class. Each field copies one R.string id, and nothing else is stored.
 */
package com.fenvolia.common;

/**
 * String resources the common code shows, by the names it uses.
 */
public final class StringRes {
    public static final int bannerAdUnitId = R.string.banner_ad_unit_id;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;
    public static final int progressTitle = R.string.progress_title;
    public static final int auth_service_title = R.string.auth_service_title;
    public static final int permission_now_available = R.string.permission_now_available;
    public static final int failed_spotify_connect_service = R.string.failed_spotify_connect_service;
    public static final int browseAppTitle = R.string.browse_app_title;
    public static final int browseAppHint = R.string.browse_app_hint;
    public static final int pickFolderExplanation = R.string.pick_folder_explanation;

    /**
     * Private constructor: the class only holds ids and is never instantiated.
     */
    private StringRes() {
    }
}
