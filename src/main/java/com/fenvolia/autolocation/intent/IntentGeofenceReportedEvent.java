/*
 * Event variant of the geofence condition. Instead of scanning the database, it checks the single
 * geofence carried by the last GeofenceStatusUpdate for this plugin, and with no stored status it
 * accepts any transition.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReportedEvent;
import com.fenvolia.autolocation.db.GeofenceRecord;

import app.location.GeofenceStatusUpdate;

public class IntentGeofenceReportedEvent extends IntentGeofenceReported {
    public IntentGeofenceReportedEvent(Context context) {
        super(context);
    }

    @Override
    protected GeofenceStatusUpdate getLastReceivedUpdate() {
        return GeofenceStatusUpdate.getFromPlugin(this);
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigGeofenceReportedEvent.class;
    }

    @Override
    public boolean isConditionSatisfied() {
        GeofenceStatusUpdate geofenceStatusUpdate = getLastReceivedUpdate();
        String name = getGeofenceName();
        // No update received yet, or no name that can be resolved, means no match.
        if (geofenceStatusUpdate == null || name == null)
            return false;
        GeofenceRecord geofence = geofenceStatusUpdate.getUpdate();
        // Starting from false makes the result depend on this one geofence only; matchesGeofence
        // also records it in matchedGeofence.
        boolean matchFound = false;
        return matchesGeofence(matchFound, name, hasManualName(), geofence);
    }

    @Override
    protected String getDefaultStatus() {
        return "3";
    }

    public IntentGeofenceReportedEvent(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isEvent() {
        return true;
    }

    @Override
    protected boolean isTaskerEvent() {
        return true;
    }
}
