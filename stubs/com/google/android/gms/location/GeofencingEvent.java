/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so no geofence transition is ever detected; a transition has to be
 * sent by hand (e.g. by a test) to the PendingIntent given to GeofencingClient.addGeofences, as an
 * intent with these extras, all optional:
 *   - "com.google.android.location.intent.extra.transition" (int): Geofence.GEOFENCE_TRANSITION_*;
 *     -1 when absent.
 *   - "com.google.android.location.intent.extra.geofence_list" (String[]): the request ids of the
 *     triggering geofences. Each becomes the registered Geofence with that id, or, if none is
 *     registered, a Geofence carrying only the id.
 *   - "com.google.android.location.intent.extra.error_code" (int): a GeofenceStatusCodes code such
 *     as GEOFENCE_NOT_AVAILABLE; -1 (no error) when absent.
 *   - "com.google.android.location.intent.extra.triggering_location" (android.location.Location).
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_ERROR_CODE = "com.google.android.location.intent.extra.error_code";
    private static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** Null for a null intent. */
    @SuppressWarnings("deprecation")
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_LIST);
        if (ids != null) {
            for (String id : ids) {
                Geofence registered = GeofencingClient.findRegistered(id);
                geofences.add(registered != null ? registered : new Geofence.Builder().setRequestId(id).build());
            }
        }
        Object location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
        return new GeofencingEvent(
                intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences,
                location instanceof Location ? (Location) location : null);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** Null when the event has an error, as in Play services. */
    public List<Geofence> getTriggeringGeofences() {
        return hasError() ? null : triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
