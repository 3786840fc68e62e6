package config;

import com.google.android.gms.ads.AdRequest;

/**
 * Applies the app's settings to each ad request before it is built. The app adds none, so the
 * request keeps the ad library's defaults.
 */
public final class AdRequestConfigurer {
    private AdRequestConfigurer() {
    }

    public static void configure(AdRequest.Builder builder) {
    }
}
