/*
 * Once the base billing receiver reports the full version unlocked, requests the activity,
 * geofence and location configuration again, in that order.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.Context;

import app.location.LocationTrackingUtil;

public class BroadcastReceiverFullVersionUnlocked extends com.fenvolia.common.billing.BroadcastReceiverFullVersionUnlocked {
	@Override
	protected void onFullVersionUnlocked(Context context) {
		LocationTrackingUtil.requestActivityConfig(context);
		LocationTrackingUtil.requestGeofenceConfig(context);
		LocationTrackingUtil.requestLocationConfig(context);
	}
}
