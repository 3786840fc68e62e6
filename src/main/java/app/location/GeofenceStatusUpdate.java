/*
 * Holds the last geofence record for condition plugins through a shared static factory. update()
 * stores the record, then sends a broadcast so receivers can read the new status, and
 * getFromPlugin() returns the stored update. It names ActivityConfigGeofenceReportedEvent as its
 * config class and writes log text to the geofence log.
 */
package app.location;

import android.content.Context;

import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReportedEvent;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

public class GeofenceStatusUpdate extends GeofenceUpdate {
    private static GeofenceStatusUpdateFactory factory = new GeofenceStatusUpdateFactory();

    public static GeofenceStatusUpdate getFromPlugin(IntentTaskerConditionPlugin plugin) {
        return factory.getLastUpdate(plugin);
    }

    public static void update(Context context, GeofenceRecord update) {
        factory.setLastUpdate(context, update);
        // Sent after storing, so a receiver reading through getFromPlugin() sees the new record.
        Util.sendBroadcast(context, "com.example.autolocation.ACTION_GEOFENCE_STATUS_CHANGED");
    }

    public GeofenceStatusUpdate(Context context, GeofenceRecord update) {
        super(context, update);
    }

    @Override
    protected Class getActivityConfigClass() {
        return ActivityConfigGeofenceReportedEvent.class;
    }

    @Override
    protected void insertLog(String log) {
        LocationTrackingUtil.logGeofence(context, log);
    }
}
