/*
 * Configuration screen for the geofence report request. ReportConfigActivity supplies all the
 * behaviour, and this class only builds IntentRequestGeofenceReport objects, fresh or from a
 * received Intent, and names the pref_requestgeofencereport layout. onCreate adds nothing beyond
 * the base call.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentRequestGeofenceReport;

import config.ReportConfigActivity;

public class ActivityConfigRequestGeofenceReport extends ReportConfigActivity {
    @Override
    protected IntentRequestGeofenceReport instantiateTaskerIntent() {
        return new IntentRequestGeofenceReport(this);
    }

    @Override
    protected IntentRequestGeofenceReport instantiateTaskerIntent(Intent intent) {
        return new IntentRequestGeofenceReport(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_requestgeofencereport;
    }
}
