/*
 * Processes geofencing intents from Play services, either through this IntentService or through a
 * direct call to the static handler. The error GEOFENCE_NOT_AVAILABLE posts a notification that
 * opens the location source settings, marks geofence listening as off and recounts geofences.
 * Other errors are dropped. For enter, dwell and exit transitions, each triggering geofence is
 * matched to a stored record by request id. The record's status is then applied and saved, and a
 * geofence config request is made once if any update reported an exit. A ProfileChangedEvent is
 * posted once the event passes the error check, even when the transition is ignored.
 */
package com.fenvolia.autolocation.service;

import app.dbhelper.AutoDbHelper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common8.NotificationInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import events.ProfileChangedEvent;
import app.location.GeofenceReporting;
import app.location.LocationTrackingUtil;

public class ServiceGeofenceReporting extends IntentService {

	public ServiceGeofenceReporting() {
		super(ServiceGeofenceReporting.class.getName());
	}

	public static void handleGeofenceEvent(Context context, Intent intent) {
		// Error events return before the try block, so they post no ProfileChangedEvent.
		if (intent == null) return;

        AutoDbHelper database = GeofenceDatabase.getInstance(context);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent.hasError()) {
			if(geofencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE){
                NotificationInfo notificationInfo = new NotificationInfo(context);
                notificationInfo
                        .setTitle("Geofence Monitor Stopped")
                        .setText("The system stopped the Geofence monitor. This usually means that it can't acess Network location data. Touch here to enable it.")
                        .setAction(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
                        .setId("networklocationoff")
                        .notifyAutomaticType();
				GeofenceReporting.saveListeningStatus(context, false);
                GeofenceReporting.countGeofences(context);
            }
			return;
		}
		try {
			int transition = geofencingEvent.getGeofenceTransition();
			// Other transition values return at once, but the finally block still posts the event.
			if (
        !(transition == Geofence.GEOFENCE_TRANSITION_ENTER
					|| transition == Geofence.GEOFENCE_TRANSITION_DWELL
					|| transition == Geofence.GEOFENCE_TRANSITION_EXIT)) return;
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        boolean refreshLocations = false;
        for (Geofence geofence : triggeringGeofences) {
            // Geofences whose request id has no stored record are skipped.
            GeofenceRecord item = (GeofenceRecord) database.getItem(geofence.getRequestId());
            if (item == null) continue;
            boolean updateGeofence = true;
            boolean isOut = false;
            if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                boolean isLocationMonitorEnabled = LocationTrackingUtil.isLocationMonitorEnabled(context);
                boolean canAccessNetwork = Util.isInternetAvailable(context);
                // An exit is held back only when neither the location monitor nor internet access
                // is available. The record is then not saved, so it keeps its previous status, and
                // an alert shows the geofence name.
                if (!isLocationMonitorEnabled && !canAccessNetwork) {
                    LocationTrackingUtil.alertGeofence(context, String.format("Not exiting Geofence %s because there's no internet connection", item.getName()));
                    updateGeofence = false;
                } else {
                    isOut = applyTransition(transition, item);
                }
            } else {
                isOut = applyTransition(transition, item);
            }
            if (updateGeofence) {
                database.updateItem(item);
                // The result of applyStatus counts toward a refresh only when the record was
                // actually saved.
                if (isOut) refreshLocations = true;
            }
        }
        // No matter how many geofences triggered a refresh, the configuration is requested only
        // once.
        if (refreshLocations)
            LocationTrackingUtil.requestGeofenceConfig(context);
        } finally {
            EventBus.getDefault().post(new ProfileChangedEvent());
        }
	}

    /**
     * The transition is passed to the record with DWELL mapped to ENTER, and the record's boolean
     * result decides whether the caller refreshes geofences.
     */
    public static boolean applyTransition(int transition, GeofenceRecord item) {
        // A dwell is handled like an enter
        return item.applyStatus(CommonApplication.getInstance(), transition==Geofence.GEOFENCE_TRANSITION_DWELL?Geofence.GEOFENCE_TRANSITION_ENTER:transition);
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs this on its worker thread, one intent at a time.
		handleGeofenceEvent(this, intent);
	}

}
