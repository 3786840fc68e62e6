/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Holds the request settings that the stand-in FusedLocationApi
 * translates for android.location.LocationManager: the priority picks the provider, and the
 * interval, fastest interval, smallest displacement, number of updates and expiration are passed
 * on as far as LocationManager allows. Defaults follow Play services (balanced power, one hour
 * interval, unlimited updates, no expiration).
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long intervalMillis = 60L * 60L * 1000L;
    /** -1 means not set. */
    long fastestIntervalMillis = -1;
    float smallestDisplacementMeters = 0f;
    int numUpdates = Integer.MAX_VALUE;
    long expirationDurationMillis = Long.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestIntervalMillis = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        this.smallestDisplacementMeters = smallestDisplacementMeters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /** Counted from the moment the request is handed to FusedLocationApi. */
    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDurationMillis = millis;
        return this;
    }
}
