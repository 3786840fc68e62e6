package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentRequestReportBase;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.trial.activity.ActivityMainWithTrialAndDirectPurchase;

import app.location.LocationTrackingUtil;
import config.BuildFlags;
import threading.ThreadUtils;

/**
 * The launcher screen: the geofence list, the log, the three monitors (a tap turns one on or off),
 * the settings the monitors read, and the trial or the direct purchase of the full version.
 */
public class ActivityMain extends ActivityMainWithTrialAndDirectPurchase {
    @Override
    protected int getPreferencesResId() {
        return R.xml.pref_main;
    }

    /**
     * The free build is the one unlocked by a direct purchase.
     */
    @Override
    protected boolean isDirect() {
        return BuildFlags.freeBuild;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClick(R.string.main_geofences, () -> startActivity(new Intent(this, ActivityGeofences.class)));
        onClick(R.string.main_log, () -> startActivity(new Intent(this, ActivityLogTabs.class)));
        onClick(R.string.main_toggle_activity, () -> toggle(R.string.main_toggle_activity, LocationTrackingUtil.createActivityReportIntent(this)));
        onClick(R.string.main_toggle_geofence, () -> toggle(R.string.main_toggle_geofence, LocationTrackingUtil.createGeofenceReportIntent(this)));
        onClick(R.string.main_toggle_location, () -> toggle(R.string.main_toggle_location, LocationTrackingUtil.createLocationReportIntent(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState(R.string.main_toggle_activity, LocationTrackingUtil.createActivityReportIntent(this));
        showState(R.string.main_toggle_geofence, LocationTrackingUtil.createGeofenceReportIntent(this));
        showState(R.string.main_toggle_location, LocationTrackingUtil.createLocationReportIntent(this));
    }

    private void onClick(int key, Runnable action) {
        findPreference(getString(key)).setOnPreferenceClickListener(preference -> {
            action.run();
            return true;
        });
    }

    /**
     * Fires the monitor's action with state "2" off the UI thread, as Tasker does: it starts when
     * off, stops when on. The monitor's row then shows its new state.
     */
    private void toggle(int key, IntentRequestReportBase report) {
        report.setStateCode("2");
        ThreadUtils.runInBackground(() -> {
            report.fire();
            runOnUiThread(() -> showState(key, report));
        });
    }

    private void showState(int key, IntentRequestReportBase report) {
        Preference preference = findPreference(getString(key));
        preference.setSummary(report.isLocationAvailable() ? "On" : "Off");
    }
}
