/*
 * Reacts to connectivity broadcasts only while the location monitor is enabled. Losing internet
 * marks every stored geofence as exited and requests geofence reconfiguration. Having internet
 * requests a balanced location fix and re-checks every geofence against it.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.fenvolia.autolocation.db.GeofenceList;
import com.fenvolia.common.Util;

import app.functional.ArgRunnable;
import app.location.BalancedLocationRequest;
import app.location.LocationTrackingUtil;

public class BroadcastReceiverNetworkConnection extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		boolean hasInternet = Util.isInternetAvailable(context);
		boolean monitorEnabled = LocationTrackingUtil.isLocationMonitorEnabled(context);

		// This branch and the next are mutually exclusive, so each broadcast takes at most one of
		// them.
		if (monitorEnabled&&!hasInternet) {
			GeofenceList.setAllExited(context);
			LocationTrackingUtil.requestGeofenceConfig(context);
		}

		if (monitorEnabled&&hasInternet) {
			// The callback runs when the fix arrives, which is why context is final.
			new BalancedLocationRequest(context, new ArgRunnable<Location>() {
				@Override
				public void run(Location location) {
					GeofenceList.updateAll(context, location);
				}
			});
		}
	}

}
