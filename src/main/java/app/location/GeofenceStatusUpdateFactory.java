/*
 * Builds each stored geofence record into a new GeofenceStatusUpdate, the type the status factory
 * hands back to plugins.
 */
package app.location;

import android.content.Context;

import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common8.LastReceivedUpdateFactory;

public class GeofenceStatusUpdateFactory extends LastReceivedUpdateFactory<GeofenceRecord, GeofenceStatusUpdate> {
    @Override
    public GeofenceStatusUpdate instantiateLastUpdate(Context context, GeofenceRecord update) {
        return new GeofenceStatusUpdate(context, update);
    }
}
