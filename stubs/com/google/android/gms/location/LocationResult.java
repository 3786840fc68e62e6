/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The stand-in FusedLocationApi hands PendingIntent requests to
 * android.location.LocationManager, so the intents that arrive are the platform's: this class reads
 *   - LocationManager.KEY_LOCATIONS ("locations"): an array of Location (a batch, oldest first),
 *     used when present; otherwise
 *   - LocationManager.KEY_LOCATION_CHANGED ("location"): a single Location.
 * Tests can send either extra to simulate a fix.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public static boolean hasResult(Intent intent) {
        return !readLocations(intent).isEmpty();
    }

    /** Null when the intent carries no location. */
    public static LocationResult extractResult(Intent intent) {
        List<Location> locations = readLocations(intent);
        return locations.isEmpty() ? null : new LocationResult(locations);
    }

    /** The newest location. */
    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }

    @SuppressWarnings("deprecation")
    private static List<Location> readLocations(Intent intent) {
        List<Location> locations = new ArrayList<>();
        if (intent == null) return locations;
        Parcelable[] batch = intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS);
        if (batch != null) {
            for (Parcelable location : batch) {
                if (location instanceof Location) locations.add((Location) location);
            }
        }
        if (locations.isEmpty()) {
            Parcelable single = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (single instanceof Location) locations.add((Location) single);
        }
        return locations;
    }
}
