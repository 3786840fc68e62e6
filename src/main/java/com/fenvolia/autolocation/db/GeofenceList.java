/*
 * A list of geofence records, plus static helpers that bulk-update the stored geofences.
 * setAllExited pushes the exit transition through every record and saves each one. updateAll and
 * updateLocations test each record against a location fix, save it, and request geofence
 * reconfiguration if any status was committed.
 */
package com.fenvolia.autolocation.db;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationTrackingUtil;

public class GeofenceList extends ArrayList<GeofenceRecord>
{
	public GeofenceList()
	{
	}
	public GeofenceList(List<GeofenceRecord> items) {
		addAll(items);
	}
    public static int setAllExited(Context context) {
        return setAllExitedIn(context, null);
    }
	public static int setAllExitedIn(Context context, GeofenceDatabase db) {
        // A null database means the singleton.
        if (db==null) db = GeofenceDatabase.getInstance(context);
		GeofenceList allGeofences = db.getAllByName();
		for (GeofenceRecord geofence : allGeofences) {
			// applyStatus honours loitering: a record with a delay only gets a tentative exit and
			// an alarm here, yet it is still saved.
			geofence.applyStatus(context,  Geofence.GEOFENCE_TRANSITION_EXIT);
			db.updateItem(geofence);
		}
		// The count covers every geofence, not only those whose status changed.
		int count = allGeofences.size();
		LocationTrackingUtil.alertGeofence(context, "Set "+count+" Geofences to exited");
		return count;
	}
	public static void updateAll(Context context, Location location) {
		GeofenceDatabase db = GeofenceDatabase.getInstance(context);
		GeofenceList allGeofences = db.getAllByName();
		allGeofences.updateLocations(context, location);
	}
	public static void updateAllIfEnabled(Context context, Location location) {
		// Nothing happens unless debug logging is enabled.
		if(!LocationTrackingUtil.isDebugLogEnabled(context)) return;
		GeofenceDatabase db = GeofenceDatabase.getInstance(context);
		GeofenceList allGeofences = db.getAllByName();
		allGeofences.updateLocations(context, location);
	}
	public void updateLocations(Context context, Location location) {
		GeofenceDatabase db = GeofenceDatabase.getInstance(context);
		boolean updated = false;
		for (GeofenceRecord geofence : this) {
			// The non-short-circuit |= evaluates every geofence, so an early true result does not
			// stop later records from being updated.
			updated |= geofence.updateFromLocation(context, location);
			// Each record is saved even when unchanged, which also stores a new tentative value
			// set by applyStatus.
			db.updateItem(geofence);
		}
		if (updated) {
			LocationTrackingUtil.requestGeofenceConfig(context);
		}
	}

}
