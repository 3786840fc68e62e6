/*
 * Takes fused location results and drops them when the location monitor is not listening, when the
 * intent has no result or location, or when the fix is more than 10 seconds old. Otherwise it adds
 * the location to tracking and builds a LocationReport from it. It then updates every geofence
 * with the new location.
 */
package com.fenvolia.autolocation.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.fenvolia.autolocation.db.GeofenceList;

import java.util.Date;

import app.location.LocationReport;
import app.location.LocationMonitor;
import app.location.LocationTrackingUtil;

public class ServiceLocationReporting extends IntentService {

	public ServiceLocationReporting() {
		super(ServiceLocationReporting.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!LocationMonitor.isListening(this)) return;
		LocationResult locationResult = LocationResult.extractResult(intent);
		if (locationResult==null) return;

		Location location = locationResult.getLastLocation();
		if (location==null) return;
		long time = location.getTime();
		Date now = new Date();
		// Example: a fix whose time is 12000 ms before now is dropped, and one 8000 ms old is
		// kept.
		if(now.getTime() - time > 10000) return;
		// Tracking runs first, and its return value becomes the third argument of the report,
		// along with the saved request name.
		LocationReport.create(this, location, LocationTrackingUtil.addLocationToTracking(this, location, LocationReport.loadRequestName(this)));
		GeofenceList.updateAllIfEnabled(this, location);
	}
}
