/*
 * After boot, restarts activity reporting and geofence reporting, each only if it was saved as
 * listening. Each start passes a callback that starts the monitor on the reporting object it
 * receives. Finally the LocationMonitor listening flag is stored as false.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.location.ActivityReporting;
import app.location.GeofenceReporting;
import app.location.LocationMonitor;
import app.location.LocationMonitorBase;
import app.location.LocationTrackingUtil;

public class BroadcastReceiverOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LocationTrackingUtil.alertError(context, "Boot done. Putting monitors back to their state before boot.");
		if(ActivityReporting.isListening(context)) {
            ActivityReporting.start(context, true, (r)-> ((LocationMonitorBase)r).startMonitor());
        }
        if(GeofenceReporting.isListening(context)) {
            GeofenceReporting.start(context, true, (r)-> ((LocationMonitorBase)r).startMonitor());
        }
        // This runs whether or not either monitor was restarted.
        LocationMonitor.saveListeningStatus(context, false);

	}

}
