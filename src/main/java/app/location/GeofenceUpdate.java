/*
 * Base last-received update for geofence records. It is never marked as a user action and sends
 * its log text to the geofence log.
 */
package app.location;

import android.content.Context;

import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common8.LastReceivedUpdate;

public class GeofenceUpdate extends LastReceivedUpdate<GeofenceRecord> {

    public GeofenceUpdate(Context context, GeofenceRecord update) {
        super(context, update, false);
    }

    @Override
    protected void insertLog(String log) {
        LocationTrackingUtil.logGeofence(context, log);
    }

    @Override
    protected Class getActivityConfigClass() {
        // No config class here; GeofenceStatusUpdate overrides this with its own.
        return null;
    }
}
