/*
 * Commits a delayed geofence transition when the loitering alarm set in GeofenceRecord.applyStatus
 * fires. The alarm intent carries the record id as its action. The receiver reloads that record
 * and commits the tentative status only if it differs from the committed one.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;

import app.location.LocationTrackingUtil;

public class BroadcastReceiverDelayedGeofence extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String geofenceId = intent.getAction();

		GeofenceDatabase database = GeofenceDatabase.getInstance(context);
		GeofenceRecord geofenceRecord = (GeofenceRecord) database.getItem(geofenceId);
		// The record may have been deleted after the alarm was set.
		if(geofenceRecord==null) return;
		int tentativeStatus = geofenceRecord.getTentative();
		if(tentativeStatus!=geofenceRecord.getStatus())
		{
			// The status is saved and geofence monitoring is reconfigured only after the change is
			// committed and notified.
			geofenceRecord.setStatusAndNotify(context, tentativeStatus);
			database.updateItem(geofenceRecord);
			LocationTrackingUtil.requestGeofenceConfig(context);
			String inOrOut = "exited";
			// DWELL and ENTER are both logged as "entered"; any other value is logged as "exited".
			if(tentativeStatus==Geofence.GEOFENCE_TRANSITION_DWELL||tentativeStatus==Geofence.GEOFENCE_TRANSITION_ENTER)
				inOrOut = "entered";

			LocationTrackingUtil.logGeofence(context, String.format("Geofence %s %s after %d seconds of delay.", geofenceRecord.getName(), inOrOut, geofenceRecord.getLoitering()));
		}
	}

}
