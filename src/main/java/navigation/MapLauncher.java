/*
 * Starts the map activity for one geofence, passing its id under ActivityMap.EXTRA_GEOFENCE_ID in
 * the launching intent.
 */
package navigation;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.activity.ActivityMap;

/**
 * Opens the map screen on one geofence.
 */
public final class MapLauncher {
    private MapLauncher() {
    }

    public static void showGeofence(Context context, String geofenceId) {
        context.startActivity(new Intent(context, ActivityMap.class).putExtra(ActivityMap.EXTRA_GEOFENCE_ID, geofenceId));
    }
}
