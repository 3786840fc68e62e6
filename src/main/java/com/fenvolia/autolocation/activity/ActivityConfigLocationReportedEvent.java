/*
 * Event variant of the location-report screen. It keeps the parent's layout, listeners and single
 * report-name variable but builds IntentLocationReportedEvent intents, and returns the same
 * LocationReport class the parent returns.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;

import com.fenvolia.autolocation.intent.IntentLocationReportedEvent;

import app.location.LocationReport;

public class ActivityConfigLocationReportedEvent extends ActivityConfigLocationReported {
    @Override
    protected Class getLastUpdateClass() {
        return LocationReport.class;
    }
    @Override
    protected IntentLocationReportedEvent instantiateTaskerIntent() {
        return new IntentLocationReportedEvent(this);
    }
    @Override
    protected IntentLocationReportedEvent instantiateTaskerIntent(Intent intent) {
        return new IntentLocationReportedEvent(this, intent);
    }
}
