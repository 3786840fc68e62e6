/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Entry point to the stand-in location APIs: FusedLocationApi hands
 * requests on to android.location.LocationManager, and the GeofencingClient keeps added geofences
 * in a registry (there is no geofencing engine that would fire them).
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
