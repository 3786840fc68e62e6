/*
 * Keeps a foreground monitoring service running on Android O and above while geofence reporting,
 * location monitoring or activity reporting is listening. It also keeps the notification text in
 * step with profile changes. refreshService is the entry point that starts or stops the service.
 * onCreate registers with the default EventBus and onDestroy unregisters. While the service is
 * registered, onForegroundUpdate rebuilds the notification text after each ProfileChangedEvent
 * from the current activity update and the names of the geofences the device is inside.
 */
package com.fenvolia.autolocation.service

import android.content.Context
import android.content.Intent
import android.os.Build
import com.fenvolia.autolocation.R
import com.fenvolia.autolocation.db.GeofenceDatabase
import com.fenvolia.autolocation.util.AutoLocation
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.services.ForegroundService
import com.fenvolia.common8.AndroidVersionHelper
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.common8.startServiceCompat
import events.ProfileChangedEvent
import app.location.ActivityProfileUpdate
import app.location.ActivityReporting
import app.location.GeofenceReporting
import app.location.LocationMonitor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServiceForeground : ForegroundService() {
    companion object {
        private fun createServiceIntent(): Intent {
            return Intent(CommonApplication.getInstance(), ServiceForeground::class.java)
        }

        // Runs the service only while geofences, location monitoring or activity reporting are on
        @JvmStatic
        fun refreshService() {
            // Below Android O the method returns before reading any state, so the service is
            // neither started nor stopped there.
            if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.O)) return
            val context = AutoLocation.getContext()
            val isGeofencesListenerOn = GeofenceReporting.isListening(context)
            val isLocationMonitorOn = LocationMonitor.isListening(context)
            val isActivityReportingOn = ActivityReporting.isListening(context)
            val serviceIntent = createServiceIntent()
            // The service starts when any one of the three listeners is on and stops only when all
            // three are off. The non-null assertion throws if no context is available.
            if (isGeofencesListenerOn || isLocationMonitorOn || isActivityReportingOn) {
                startServiceCompat(context!!, serviceIntent)
            } else {
                context.stopService(serviceIntent)
            }
        }
    }

    /**
     * Returns true for every context, so foreground mode does not depend on any setting.
     */
    override fun isForegroundOn(context: Context?): Boolean {
        return true
    }

    /**
     * Keeps the base notification setup and changes only the icon and the channel details.
     */
    override fun configureNotification(notificationInfo: NotificationInfo?): NotificationInfo {
        return super.configureNotification(notificationInfo).apply {
            setStatusBarIcon(R.drawable.ic_location_on_white_24dp)
            channelId = "monitoring"
            channelName = "Monitoring"
            channelDescription = "Service that allows AutoLocation to monitor location and activity in the background"
        }
    }

    override fun getNotificationText(): String? {
        return "Monitoring..."
    }

    override fun getServiceTitle(): String {
        return "AutoLocation"
    }

    override fun onCreate() {
        super.onCreate()
        // Registering here and unregistering in onDestroy ties event delivery to the service's
        // lifetime, so onForegroundUpdate gets nothing while the service is stopped.
        EventBus.getDefault().also {
            it.register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().also {
            it.unregister(this)
        }
    }

    /**
     * Runs on an EventBus background thread, so the database read below stays off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onForegroundUpdate(update: ProfileChangedEvent) {
        val textBuilder = StringBuilder()
        val activityProfile = ActivityProfileUpdate.getFromPlugin(null)
        val activityUpdate = activityProfile?.getUpdate()
        if(activityUpdate!=null) {
            textBuilder.append("Activity: ${activityUpdate.activityDescription} with ${activityUpdate.getConfidenceString()}% certainty")
        }
        val inside = GeofenceDatabase.getInstance(this).inside
        if(inside.size > 0) {
            // A line break is added only when an activity line already exists, giving text such as
            // "Activity: Walking with 80% certainty", then "Inside Geofences: Home, Work" on the
            // next line.
            if(textBuilder.isNotEmpty()) textBuilder.appendLine("")
            textBuilder.append("Inside Geofences: ")
            textBuilder.append(inside.joinToString(", ") { it.name })
        }
        // With no activity update and no geofences, the text falls back to the same value
        // getNotificationText returns.
        if(textBuilder.isEmpty()) textBuilder.append("Monitoring...")
        notificationText = textBuilder.toString()
    }
}
