/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Nothing watches the geofences: they are kept in a static registry
 * (per PendingIntent, by request id), which tests can read with getRegisteredGeofences(). Adding a
 * geofence whose request id is already registered replaces it, also under another PendingIntent,
 * as Play services does. Transitions have to be sent by hand as the intent described in
 * GeofencingEvent. addGeofences needs ACCESS_FINE_LOCATION (SecurityException otherwise); every
 * call answers with an already completed successful Task.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<PendingIntent, Map<String, Geofence>> REGISTRY = new LinkedHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        synchronized (REGISTRY) {
            for (Geofence geofence : geofencingRequest.geofences) {
                removeIds(Collections.singletonList(geofence.getRequestId()));
                Map<String, Geofence> byId = REGISTRY.get(pendingIntent);
                if (byId == null) {
                    byId = new LinkedHashMap<>();
                    REGISTRY.put(pendingIntent, byId);
                }
                byId.put(geofence.getRequestId(), geofence);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTRY) {
            REGISTRY.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        synchronized (REGISTRY) {
            removeIds(geofenceRequestIds);
        }
        return Tasks.forResult(null);
    }

    /** Not in Play services: a copy of what is registered, per PendingIntent, for tests. */
    public static Map<PendingIntent, List<Geofence>> getRegisteredGeofences() {
        Map<PendingIntent, List<Geofence>> copy = new LinkedHashMap<>();
        synchronized (REGISTRY) {
            for (Map.Entry<PendingIntent, Map<String, Geofence>> entry : REGISTRY.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
            }
        }
        return copy;
    }

    /** The registered geofence with this request id, or null. Used by GeofencingEvent. */
    static Geofence findRegistered(String requestId) {
        synchronized (REGISTRY) {
            for (Map<String, Geofence> byId : REGISTRY.values()) {
                Geofence geofence = byId.get(requestId);
                if (geofence != null) return geofence;
            }
        }
        return null;
    }

    private static void removeIds(List<String> requestIds) {
        Iterator<Map<String, Geofence>> entries = REGISTRY.values().iterator();
        while (entries.hasNext()) {
            Map<String, Geofence> byId = entries.next();
            byId.keySet().removeAll(requestIds);
            if (byId.isEmpty()) entries.remove();
        }
    }
}
