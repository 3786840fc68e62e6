/*
 * Event variant of the geofence screen. It keeps the parent's list filling and enabling rule but
 * builds IntentGeofenceReportedEvent intents and loads pref_geofencereported_event, which must
 * define the same three preference keys.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentGeofenceReportedEvent;

public class ActivityConfigGeofenceReportedEvent extends ActivityConfigGeofenceReported {
    @Override
    protected IntentGeofenceReportedEvent instantiateTaskerIntent() {
        return new IntentGeofenceReportedEvent(this);
    }

    @Override
    protected IntentGeofenceReportedEvent instantiateTaskerIntent(Intent intent) {
        return new IntentGeofenceReportedEvent(this, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_geofencereported_event;
    }
}
