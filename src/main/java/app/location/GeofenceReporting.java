/*
 * Registers every stored geofence with the Play services geofencing client and removes them again,
 * as a LocationMonitorBase subclass. startUpdates leads to requestGeofenceUpdates, which checks
 * permission, loads all records from the geofence database and converts them. It then adds them
 * with a broadcast PendingIntent aimed at BroadcastReceiverGeofenceReporting. Success and failure
 * listeners report through logAlert, removals log by name or in bulk, and the listening flag is
 * persisted under "listeningstatusgeofence". The database is fetched lazily and cached in a field.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverGeofenceReporting;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.autolocation.intent.IntentRequestGeofenceReport;
import com.fenvolia.autolocation.intent.IntentRequestReportBase;
import com.fenvolia.autolocation.service.ServiceGeofenceReporting;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common.AndroidUtilsKt;
import app.functional.ArgRunnable;

import java.util.ArrayList;

public class GeofenceReporting extends LocationMonitorBase {
    public static String geofenceStatusKey = "listeningstatusgeofence";

    /**
     * Null until getDatabase() first runs, then reused.
     */
    private com.fenvolia.autolocation.db.GeofenceDatabase database;
    private GeofenceRemoveCallback removeCallback = new GeofenceRemoveCallback();

    protected GeofenceReporting(Context context, boolean userAction, ArgRunnable<LocationMonitorBase> onFinish) {
        super(context, userAction,false, onFinish);
    }

    /**
     * Fetches the database instance on first use, so later calls reuse the same object.
     */
    private com.fenvolia.autolocation.db.GeofenceDatabase getDatabase() {
        if (database == null) {
            database = com.fenvolia.autolocation.db.GeofenceDatabase.getInstance(context);
        }
        return database;
    }

    public static LocationMonitorBase create(Context context, boolean userAction) {
        return new GeofenceReportingStarter(new GeofenceReportingStarter.GeofenceReportingTask(new GeofenceReportingStarter.GeofenceReportingParams(context, userAction))).getNoExceptions();
    }

    public static void start(final Context context, boolean userAction, final ArgRunnable<LocationMonitorBase> onFinish) {
        new GeofenceReporting(context, userAction, onFinish);
    }

    public static boolean isListening(Context context) {
        return PreferenceStorage.getBoolean(context, geofenceStatusKey);
    }

    public static void saveListeningStatus(Context context, boolean status) {
        PreferenceStorage.setBoolean(context, geofenceStatusKey, status);
    }

    @Override
    protected IntentRequestGeofenceReport createDefaultReport() {
        return new IntentRequestGeofenceReport(context);
    }

    @Override
    protected IntentRequestGeofenceReport createReport(String name) {
        return new IntentRequestGeofenceReport(context, name, false);
    }

    /**
     * Removes a single geofence by its record ID. Only success is observed, and it logs one alert
     * per removed ID.
     */
    public void removeGeofence(GeofenceRecord geofenceRecord) {
        ArrayList<String> geofenceIDs = new ArrayList<>();
        geofenceIDs.add(geofenceRecord.getId());
        LocationServices.getGeofencingClient(context).removeGeofences(geofenceIDs).addOnSuccessListener(aVoid -> onGeofenceRemoved(geofenceIDs, aVoid));
    }

    @Override
    protected boolean startUpdates(IntentRequestReportBase config, PendingIntent pendingIntent) {
        return requestGeofenceUpdates((IntentRequestGeofenceReport) config, pendingIntent);
    }

    /**
     * Without location permission, it shows a toast, shows the background location rationale and
     * returns false. With permission but no stored geofences, it returns false and toasts only if
     * notifyEnabled is set.
     */
    protected boolean requestGeofenceUpdates(IntentRequestGeofenceReport config, PendingIntent pendingIntent) {
        if (!AndroidUtilsKt.hasLocationPermissions(context)) {
            Util.showToast(context, "Can't start. Need location permission. Notification Posted.");
            LocationTrackingUtil.showBackgroundLocationRationale();
            return false;
        }
        LocationTrackingUtil.showLocationWarnings(context);
        com.fenvolia.autolocation.db.GeofenceList geofenceList = getDatabase().getAllByName();
        if (geofenceList.size() > 0) {
            ArrayList<Geofence> googleGeofenceListFromGeofenceArray = new ArrayList<>();
            for (GeofenceRecord geofenceRecord : geofenceList) {
                googleGeofenceListFromGeofenceArray.add(geofenceRecord.toGoogleGeofence());
            }
            // With ENTER as the initial trigger, a device already inside a fence gets an enter
            // transition right after registration.
            GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder().addGeofences(googleGeofenceListFromGeofenceArray).setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            // A SecurityException from addGeofences shows the rationale, and the method still goes
            // on to request the config and return true.
            try {
                client.addGeofences(geofencingRequestBuilder.build(), pendingIntent)
                        .addOnSuccessListener(aVoid -> onGeofencesAdded(geofenceList, aVoid))
                        .addOnFailureListener(e -> onAddFailed(e));
            } catch (SecurityException e) {
                LocationTrackingUtil.showBackgroundLocationRationale();
            }
            // Runs right after the request is submitted, before either listener has reported.
            LocationTrackingUtil.requestGeofenceConfig(context);
            return true;
        } else {
            Util.showToastIf(context, "No Geofences configured. Not starting.", notifyEnabled);
            return false;
        }
    }

    @Override
    protected Api getApi() {
        return LocationServices.API;
    }

    /**
     * Uses a fixed request code of 0 and the same explicit intent, so later calls resolve to the
     * same PendingIntent. That lets removeUpdates() match the geofences added with it.
     */
    @Override
    protected PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, BroadcastReceiverGeofenceReporting.class);
        return PendingIntent.getBroadcast(context, 0,  intent, AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, intent));
    }

    @Override
    protected Class getServiceClass() {
        return ServiceGeofenceReporting.class;
    }

    @Override
    protected boolean isActive() {
        return isListening(context);
    }

    @Override
    protected String getName() {
        return "Geofence";
    }

    @Override
    protected String getClientName() {
        return "LocationClient";
    }

    @Override
    protected void logStatus(String text) {
        LocationTrackingUtil.logGeofence(context, text);
    }

    @Override
    protected void logAlert(String text) {
        LocationTrackingUtil.alertGeofence(context, text);
    }

    @Override
    protected void removeUpdates(PendingIntent pendingIntent) {
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        // Removes every geofence registered with this PendingIntent, not one record at a time.
        client.removeGeofences(pendingIntent).addOnSuccessListener(aVoid -> onAllRemoved(aVoid));
    }

    /**
     * The logged count comes from countGeofencesIn and is 0 whenever location sharing is off.
     */
    private void onAllRemoved(Void aVoid) {
        logAlert("Removed all (" + countStoredGeofences() + ") Geofences");
        LocationTrackingUtil.requestGeofenceConfig(context);
    }

    /**
     * Falls back to the raw ID when no name is found for it.
     */
    private void onGeofenceRemoved(ArrayList<String> ids, Void aVoid) {
        for (String id : ids) {
            String name = GeofenceRecord.getNameById(context, id);
            if (name == null) {
                name = id;
            }
            logAlert("Removed Geofence " + name);
        }
    }

    /**
     * Status-based removal handler that logs the same bulk message as onAllRemoved, but only when
     * the status reports success.
     */
    private class GeofenceRemoveCallback implements ResultCallback {

        public GeofenceRemoveCallback() {
        }

        @Override
        public void onResult(Result result) {
            this.onRemoveResult((Status) result);
        }

        public void onRemoveResult(Status status) {
            if (status.isSuccess()) {
                logAlert("Removed all (" + GeofenceReporting.this.countStoredGeofences() + ") Geofences");
                LocationTrackingUtil.requestGeofenceConfig(context);
            }

        }

    }

    private void onGeofencesAdded(com.fenvolia.autolocation.db.GeofenceList geofenceList, Void aVoid) {
        // Called for its side effects, and the returned count is discarded.
        countStoredGeofences();

        for (GeofenceRecord geofenceRecord : geofenceList) {
            // Additions go through logAlert, the same alert channel used for removals.
            logAlert("Added Geofence " + geofenceRecord.getName());
        }
    }

    private void onAddFailed(Exception e) {
        logAlert("Couldn't add Geofences: " + e.toString());
        LocationTrackingUtil.showBackgroundLocationRationale();
    }

    @Override
    protected void saveStatus(boolean status) {
        saveListeningStatus(context, status);
    }

    /**
     * Counts against this instance's cached database, unlike countGeofences(), which passes no
     * database.
     */
    private int countStoredGeofences() {
        return countGeofencesIn(context, getDatabase());
    }

    public static int countGeofences(Context context) {
        return countGeofencesIn(context, null);
    }

    /**
     * If location sharing is enabled, it returns the result of setAllExitedIn. Otherwise, if debug
     * logging is on, it starts a balanced location request whose callback updates all records with
     * the fix. In that branch it returns 0 without waiting.
     */
    public static int countGeofencesIn(Context context, GeofenceDatabase db) {
        if (LocationTrackingUtil.isLocationSharingEnabled(context)) {
            return com.fenvolia.autolocation.db.GeofenceList.setAllExitedIn(context, db);
        }

        if (LocationTrackingUtil.isDebugLogEnabled(context)) {
            new BalancedLocationRequest(context, new ArgRunnable<Location>() {
                @Override
                public void run(Location location) {
                    com.fenvolia.autolocation.db.GeofenceList.updateAllIfEnabled(context, location);
                }
            });
        }

        return 0;
    }
}
