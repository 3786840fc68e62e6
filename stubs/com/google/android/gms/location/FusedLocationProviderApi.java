/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Instead of the fused provider, requests go to
 * android.location.LocationManager:
 *   - provider: PRIORITY_HIGH_ACCURACY asks for GPS (then network), balanced and low power ask for
 *     network (then GPS), and PRIORITY_NO_POWER asks for passive; when none of the asked providers
 *     is enabled, the passive provider is used.
 *   - PendingIntent requests: LocationManager.requestLocationUpdates(provider, request, pendingIntent)
 *     with a platform LocationRequest (interval, fastest interval, smallest displacement, number of
 *     updates, expiration) from Android 12 on, and requestLocationUpdates(provider, interval,
 *     smallestDisplacement, pendingIntent) before that (number of updates and expiration are then
 *     not applied). Fixes arrive with LocationManager.KEY_LOCATION_CHANGED; see LocationResult.
 *     They stay registered until removeLocationUpdates.
 *   - LocationListener requests: LocationManager.requestLocationUpdates(provider, interval,
 *     smallestDisplacement, listener, looper) on the caller's Looper, or the main Looper when the
 *     calling thread has none. The stand-in stops the updates itself after the number of updates
 *     or when the expiration has passed, and when the GoogleApiClient disconnects.
 *   - mock mode: setMockMode(true) makes GPS and network test providers
 *     (LocationManager.addTestProvider / setTestProviderEnabled), setMockLocation sets the location
 *     on both (setTestProviderLocation; the Location must be complete: time, elapsed realtime and
 *     accuracy), setMockMode(false) removes them. LocationManager throws SecurityException when the
 *     app is not the selected mock location app.
 * Every call answers with an already completed success Status.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

@SuppressWarnings("deprecation")
public class FusedLocationProviderApi {
    private static final String[] MOCK_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        LocationManager locationManager = locationManager(client);
        String provider = chooseProvider(locationManager, request.priority);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            locationManager.requestLocationUpdates(provider, toPlatformRequest(request), callbackIntent);
        } else {
            locationManager.requestLocationUpdates(provider, request.intervalMillis, request.smallestDisplacementMeters, callbackIntent);
        }
        return success();
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager locationManager = locationManager(client);
        String provider = chooseProvider(locationManager, request.priority);
        long now = SystemClock.elapsedRealtime();
        final long expiresAt = now + Math.min(request.expirationDurationMillis, Long.MAX_VALUE - now);
        final android.location.LocationListener forwarder = new android.location.LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (SystemClock.elapsedRealtime() > expiresAt) {
                    locationManager.removeUpdates(this);
                    return;
                }
                delivered++;
                if (delivered >= request.numUpdates) locationManager.removeUpdates(this);
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        locationManager.requestLocationUpdates(provider, request.intervalMillis, request.smallestDisplacementMeters, forwarder, looper);
        client.addDisconnectAction(() -> locationManager.removeUpdates(forwarder));
        return success();
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
        return success();
    }

    public PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
        LocationManager locationManager = locationManager(client);
        for (String provider : MOCK_PROVIDERS) {
            if (isMockMode) {
                try {
                    locationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                            Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                } catch (IllegalArgumentException alreadyATestProvider) {
                    // Before Android 12 adding an existing test provider throws; it is still usable.
                }
                locationManager.setTestProviderEnabled(provider, true);
            } else {
                try {
                    locationManager.removeTestProvider(provider);
                } catch (IllegalArgumentException notATestProvider) {
                    // Mock mode was not on for this provider.
                }
            }
        }
        return success();
    }

    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation) {
        LocationManager locationManager = locationManager(client);
        for (String provider : MOCK_PROVIDERS) {
            Location location = new Location(mockLocation);
            location.setProvider(provider);
            locationManager.setTestProviderLocation(provider, location);
        }
        return success();
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String chooseProvider(LocationManager locationManager, int priority) {
        if (priority == LocationRequest.PRIORITY_NO_POWER) return LocationManager.PASSIVE_PROVIDER;
        String[] wanted = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : wanted) {
            if (locationManager.isProviderEnabled(provider)) return provider;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }

    private static android.location.LocationRequest toPlatformRequest(LocationRequest request) {
        android.location.LocationRequest.Builder builder = new android.location.LocationRequest.Builder(request.intervalMillis)
                .setMinUpdateDistanceMeters(request.smallestDisplacementMeters)
                .setMaxUpdates(request.numUpdates)
                .setDurationMillis(Math.max(1L, request.expirationDurationMillis));
        if (request.fastestIntervalMillis >= 0) builder.setMinUpdateIntervalMillis(request.fastestIntervalMillis);
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                || request.priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                || request.priority == LocationRequest.PRIORITY_LOW_POWER) {
            // Play services priorities 100/102/104 have the same values as the platform qualities.
            builder.setQuality(request.priority);
        }
        return builder.build();
    }

    private static PendingResult<Status> success() {
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }
}
