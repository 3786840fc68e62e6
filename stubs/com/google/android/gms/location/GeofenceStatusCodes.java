/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The geofence status code the app checks, with its real value; it
 * only appears when a test sends it in a geofence intent (see GeofencingEvent).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GeofenceStatusCodes extends CommonStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private GeofenceStatusCodes() {
    }
}
