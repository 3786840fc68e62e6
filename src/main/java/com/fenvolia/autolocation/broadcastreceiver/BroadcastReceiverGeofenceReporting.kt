/*
 * Receives geofence broadcasts and hands the context and the possibly null intent straight to
 * ServiceGeofenceReporting.handleGeofenceEvent, doing no work itself.
 */
package com.fenvolia.autolocation.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvolia.autolocation.service.ServiceGeofenceReporting

class BroadcastReceiverGeofenceReporting : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        ServiceGeofenceReporting.handleGeofenceEvent(context, intent)
    }
}
