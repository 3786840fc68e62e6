/*
 * Deletes the named geofence. If no record matched the name, it alerts and returns false.
 * Otherwise it starts geofence reporting, and in the callback it removes the geofence from the
 * reporting service and deletes its row.
 */
package com.fenvolia.autolocation.db;

import com.fenvolia.autolocation.intent.IntentManageGeofence;

import app.functional.ArgRunnable;
import app.location.GeofenceReporting;
import app.location.LocationMonitorBase;
import app.location.LocationTrackingUtil;
import tracking.UsageTracker;

public class DeleteGeofenceAction extends GeofenceAction {
	protected DeleteGeofenceAction(IntentManageGeofence intent) {
		super(intent);
	}

	@Override
	public boolean apply() {
		if(geofence==null)
		{
			LocationTrackingUtil.alertGeofence(context, String.format("Can't delete non existing Geofence %s.", geofenceName));
			return false;
		}
		// The false flag is passed through to GeofenceReporting.start unchanged.
		GeofenceReporting.start(context,false, new ArgRunnable<LocationMonitorBase>() {

			@Override
			public void run(LocationMonitorBase monitor) {
				LocationTrackingUtil.alertGeofence(context, String.format("Deleted Geofence %s.", geofenceName));
				UsageTracker.trackEvent(context, "GeofenceManager", "Deleted");
				GeofenceReporting service = (GeofenceReporting) monitor;
				database.deleteGeofence(geofence, service);
			}
		});
		// True means only that the deletion was requested; the callback that does the deleting may
		// run later.
		return true;
	}
}
