package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import background.AsyncHelper;
import results.ResultUnit;

/**
 * An activity creates an AdManager as its onCreate would; the stand-in ad service never fills.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final String STAMP = "fullscreenadsyeah";

    private static void settle() throws Exception {
        // the ad requests run on the helper's single background thread, then post to the main one
        AsyncHelper.runAsync(() -> ResultUnit.INSTANCE).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerOnTopAndInterstitialEveryThirtyMinutesWhileRemoteConfigAllowsAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView content = new TextView(activity);
        root.addView(content);
        activity.setContentView(root);
        int loads = InterstitialAd.getLoadsAskedForTest();

        new AdManager(activity, true, true);
        settle();
        assertTrue(root.getChildAt(0) instanceof AdView);
        assertSame(content, root.getChildAt(1));
        // the first run only stamps the time
        assertTrue(PreferenceStorage.hasKey(activity, STAMP));
        assertEquals(loads, InterstitialAd.getLoadsAskedForTest());

        // Time reads the Android clock
        Time past = new Time();
        past.setToNow();
        past.set(past.toMillis(false) - 31 * 60 * 1000L);
        PreferenceStorage.setTime(activity, STAMP, past);
        AdManager manager = new AdManager(activity, true, true);
        settle();
        assertEquals(loads + 1, InterstitialAd.getLoadsAskedForTest());
        assertEquals(3, root.getChildCount());

        // nothing was filled: showing does nothing and keeps the stamp; a shown ad restamps it
        manager.showInterstitial();
        assertEquals(past.toMillis(false), PreferenceStorage.getTime(activity, STAMP).toMillis(false));
        boolean[] shown = {false};
        manager.setInterstitialAd(new InterstitialAd() {
            @Override
            public void show(Activity a) {
                shown[0] = a == activity;
            }
        });
        manager.showInterstitial();
        assertTrue(shown[0]);
        assertFalse(PreferenceStorage.isSecondsExpiredWithOptions(activity, STAMP, 60 * 30, false, false));

        // remote config turns ads off: no banner, no interstitial
        PreferenceStorage.setTime(activity, STAMP, past);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("remoteconfig_ads_enabled", false).commit();
        new AdManager(activity, true, true);
        settle();
        assertEquals(3, root.getChildCount());
        assertEquals(loads + 1, InterstitialAd.getLoadsAskedForTest());
    }
}
