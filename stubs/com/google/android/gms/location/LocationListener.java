/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Receives the fixes that the stand-in FusedLocationApi gets from
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
