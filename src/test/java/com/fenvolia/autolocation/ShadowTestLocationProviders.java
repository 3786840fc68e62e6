package com.fenvolia.autolocation;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's test location providers, which Robolectric's LocationManager lacks: the location an
 * app sets on a test provider (a mock location) becomes that provider's fix, as on a device.
 */
@Implements(LocationManager.class)
public class ShadowTestLocationProviders extends ShadowLocationManager {
    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(provider, location);
    }
}
