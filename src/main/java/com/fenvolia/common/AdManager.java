/*
 * Loads and shows banner and interstitial ads for one activity. The constructor finds the
 * activity's root layout and starts requestAds on a background task. requestAds checks the remote
 * ads flag, builds one AdRequest, and posts banner creation and interstitial loading to the main
 * thread. A loaded interstitial arrives later through setInterstitialAd, and showInterstitial
 * shows it and stamps the current time into the preference key fullscreenadsyeah. The pause, hide
 * and resume methods act on the banner only if one was created and do nothing otherwise.
 */
package com.fenvolia.common;

import background.AsyncHelper;

import tasks.ListenableTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.fenvolia.common8.AndroidVersionHelper;

import java.util.Arrays;

import results.ResultUnit;
import config.AdRequestConfigurer;
import config.RemoteConfig;

public class AdManager {
	private InterstitialAd interstitialAd;
	private AdView bannerView;
	private Activity activity;
	private Point screenSize;

	public AdManager(Activity activity, boolean includeBanner, boolean includeInterstitial) {
		// The first child of android.R.id.content is the activity's own root view, so the banner
		// is inserted into that layout. If content has no child, viewGroup is null and requestAds
		// later skips the banner.
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		ViewGroup viewGroup = (ViewGroup) content.getChildAt(0);
		loadAds(activity, includeBanner, includeInterstitial, viewGroup);
	}

	void setInterstitialAd(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	private ListenableTask loadAdsAsync(Activity activity, boolean includeBanner, boolean includeInterstitial, ViewGroup viewGroup, boolean bannerTop) {
		// Stored before the async work starts so that showInterstitial has an activity to show on.
		this.activity = activity;
		return AsyncHelper.runAsync(() -> requestAds(activity, includeBanner, viewGroup, bannerTop, includeInterstitial));
	}

	private void loadAds(Activity activity, boolean includeBanner, boolean includeInterstitial, ViewGroup viewGroup) {
		// Always passes bannerTop as true, so the banner is placed above the existing content.
		loadAdsAsync(activity, includeBanner, includeInterstitial, viewGroup, true);
	}

	private void loadBanner(Activity activity, String bannerUnitId, boolean bannerTop, ViewGroup viewGroup, AdRequest request) {
		bannerView = new AdView(activity);

		// From API 18 up, the width is set to the full real display width; older versions keep the
		// default layout params of AdView.
		if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			Point screenSize = getScreenSize(activity);
			bannerView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x, AdSize.AUTO_HEIGHT));
		}
		bannerView.setAdSize(AdSize.SMART_BANNER);
		bannerView.setAdUnitId(bannerUnitId);
		// Index 0 puts the banner first in the layout; otherwise it is appended last.
		if (bannerTop)
			viewGroup.addView(bannerView, 0);
		else
			viewGroup.addView(bannerView);

		bannerView.loadAd(request);
		bannerView.setAdListener(new BannerAdListener(this));
	}

	private ResultUnit requestAds(Activity activity, boolean includeBanner, ViewGroup viewGroup, boolean bannerTop, boolean includeInterstitial) {
		// When the remote flag is false, nothing is requested and no views are touched.
		if (!(boolean) RemoteConfig.adsEnabled().getValue())
			return ResultUnit.INSTANCE;

		String interstitialAdUnitId = activity.getString(StringRes.interstitialAdUnitId);
		if (includeBanner && AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {

			String bannerUnitId = activity.getString(StringRes.bannerAdUnitId);
			new RequestConfiguration.Builder()
					.setTestDeviceIds(Arrays.asList("TEST_DEVICE_ID_PLACEHOLDER"));
			// One request is built here and shared by the banner and the interstitial.
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequestConfigurer.configure(builder);
			AdRequest request = builder.build();

			// Both the unit id and the target layout must be present. The view work is posted to
			// the main thread because this method runs on the background task.
			if (bannerUnitId != null && !"".equals(bannerUnitId) && viewGroup != null) {
				new MainThreadPoster().runOnMainThread(() -> loadBanner(activity, bannerUnitId, bannerTop, viewGroup, request));
			}
			if (includeInterstitial) {
				if (interstitialAdUnitId != null && !"".equals(interstitialAdUnitId)) {
					// On the first check the timestamp is set to now, so the first interstitial
					// can load only after the interval has passed since then.
					if (!PreferenceStorage.hasKey(activity, "fullscreenadsyeah")) {
						PreferenceStorage.setTimeNow(activity, "fullscreenadsyeah");
					}
					// 60 * 30 = 1800 seconds, so an interstitial is requested only once 30 minutes
					// have passed since the stored time.
					if (PreferenceStorage.isSecondsExpiredWithOptions(activity, "fullscreenadsyeah", 60 * 30, false, false)) {
						new MainThreadPoster().runOnMainThread(new InterstitialLoader(this, activity, interstitialAdUnitId, request));
					}
				}
			}
		}

		return ResultUnit.INSTANCE;
	}

	public void showInterstitial() {
		InterstitialAd interstitialAd = this.interstitialAd;
		if (interstitialAd != null) {
			// Stamping the time here starts a new 30-minute wait before requestAds loads another
			// interstitial.
			PreferenceStorage.setTimeNow(activity, "fullscreenadsyeah");
			interstitialAd.show(activity);
		}
	}

	public Point getScreenSize(Context context) {
		// Measured once and cached, so later calls return the first result whatever context is
		// passed.
		if (screenSize == null) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenSize = new Point();
			display.getRealSize(screenSize);
		}
		return screenSize;
	}

	public void pauseBanner() {
		BaseAdView bannerView = this.bannerView;
		if (bannerView != null) {
			bannerView.pause();
		}
	}

	public void hideBanner() {
		// Pausing first stops the banner's work; GONE then also frees the layout space it took.
		pauseBanner();
		View bannerView = this.bannerView;
		if (bannerView != null) {
			bannerView.setVisibility(View.GONE);
		}
	}

	public void resumeBanner() {
		BaseAdView bannerView = this.bannerView;
		if (bannerView != null) {
			bannerView.resume();
		}
	}
}
