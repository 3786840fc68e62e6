/*
 * Finds the first stored geofence whose name matches geofenceName according to Util.matchesFilter,
 * and exposes its coordinates as Tasker text variables. Records are scanned in the order
 * GeofenceDatabase.getAllByName returns them. With no match, the coordinates keep their earlier
 * values (null initially), and the getters return null.
 */
package maps.places;

import android.content.Context;

import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

public class GeofenceLookup extends LocationLookup {
    private String geofenceName;
    private Double latitude;
    private Double longitude;

    @Override
    protected void performLookup() {
        GeofenceDatabase db = GeofenceDatabase.getInstance(context);
        for (GeofenceRecord current : db.getAllByName()) {
            // Only the first match counts. The break stops the scan, so later records with
            // matching names are ignored.
            if (Util.matchesFilter(context, current.getName(), geofenceName, "DSrih3iohf34333%$$&$", false, true, false, null, true)) {
                setLatitude(current.getLatitude());
                setLongitude(current.getLongitude());
                break;
            }
        }
    }

    @Override
    public boolean isReady() {
        return isValid();
    }

    @Override
    public boolean isValid() {
        return hasText(geofenceName);
    }

    @TaskerVariable(Label = "Geofence Latitude")
    public String getLatitude() {
        // A null coordinate stays null rather than becoming the text "null".
        return latitude == null ? null : Double.toString(latitude);
    }

    @TaskerVariable(Label = "Geofence Longitude")
    public String getLongitude() {
        return longitude == null ? null : Double.toString(longitude);
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public GeofenceLookup(Context context, String geofenceName) {
        super(context);
        this.geofenceName = geofenceName;
    }
}
