/*
 * Location-specific half of the monitor base. It supplies the fused location API, the reporting
 * service class, logging hooks and the location report type. It turns the base's start and stop
 * requests into fused location update requests and removals against the connected client. Callers
 * get a connected instance through start's callback or through createMonitor. Whether monitoring
 * is on is kept as a boolean preference under listeningStatusKey, so it outlives any instance.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;

import app.functional.ArgRunnable;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;
import com.fenvolia.autolocation.intent.IntentRequestLocationReport;
import com.fenvolia.autolocation.intent.IntentRequestReportBase;
import com.fenvolia.autolocation.service.ServiceLocationReporting;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;

public class LocationMonitor extends LocationMonitorBase {
    public static String listeningStatusKey = "listeningstatuslocation";

    public static LocationMonitorBase createMonitor(Context context, boolean notifyEnabled) {
        // Builds the monitor through a starter task and returns whatever getNoExceptions yields.
        // Any failure handling belongs to that starter.
        return new LocationReportingStarter(new LocationReportingStarter.LocationReportingTask(new LocationReportingStarter.LocationReportingParams(context, notifyEnabled))).getNoExceptions();
    }

    @Override
    protected String getName() {
        return "Location";
    }

    @Override
    protected String getClientName() {
        return "LocationClient";
    }

    @Override
    protected Api getApi() {
        return LocationServices.API;
    }

    @Override
    protected void logStatus(String message) {
        LocationTrackingUtil.logLocation(this.context, message);
    }

    @Override
    protected void logAlert(String message) {
        LocationTrackingUtil.alertLocation(this.context, message);
    }

    @Override
    public void removeUpdates(PendingIntent pendingIntent) {
        LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, pendingIntent);
    }

    @Override
    public boolean startUpdates(IntentRequestReportBase reportBase, PendingIntent pendingIntent) {
        // The cast requires the base to pass a location report; any other report type throws
        // ClassCastException.
        return startLocationUpdates((IntentRequestLocationReport) reportBase, pendingIntent);
    }

    @Override
    protected void saveStatus(boolean isListening) {
        saveListeningStatus(this.context, isListening);
    }

    @Override
    protected Class getServiceClass() {
        return ServiceLocationReporting.class;
    }

    @Override
    protected boolean isActive() {
        return isListening(this.context);
    }

    @Override
    protected IntentRequestLocationReport createDefaultReport() {
        return new IntentRequestLocationReport(this.context);
    }

    @Override
    protected IntentRequestLocationReport createReport(String name) {
        return new IntentRequestLocationReport(this.context, name, false);
    }

    protected LocationMonitor(Context context, boolean notifyEnabled, ArgRunnable<LocationMonitorBase> callback) {
        super(context, notifyEnabled, callback);
    }

    public static void start(Context context, boolean notifyEnabled, ArgRunnable<LocationMonitorBase> callback) {
        // The instance is not returned. The base constructor connects the client and hands the
        // instance to callback only on a successful connection.
        new LocationMonitor(context, notifyEnabled, callback);
    }

    public boolean startLocationUpdates(IntentRequestLocationReport request, PendingIntent pendingIntent) {
        // Without permission, no request is made and nothing is saved. Returning false keeps the
        // base from storing the report or marking the monitor active.
        if (!AndroidUtilsKt.hasLocationPermissions(this.context)) {
            Util.showToast(this.context, "Can't start. Need location permission. Notification Posted.");
            LocationTrackingUtil.showBackgroundLocationRationale();
            return false;
        }
        // The request is issued before the name and accuracy are saved, so the saved values
        // describe the request just made. clearLocationData then runs for that request name.
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, request.createLocationRequest(), pendingIntent);
        String requestName = request.getReportName();
        String updateType = request.getUpdateTypeName();
        LocationReport.saveRequestName(this.context, requestName);
        LocationReport.saveAccuracy(this.context, updateType);
        LocationTrackingUtil.clearLocationData(this.context, requestName);
        return true;
    }

    public static boolean isListening(Context context) {
        // Reads the same key that saveListeningStatus writes and that LocationReport sets true on
        // every received location.
        return PreferenceStorage.getBoolean2(context, listeningStatusKey);
    }

    public static void saveListeningStatus(Context context, boolean isListening) {
        PreferenceStorage.setBoolean(context, listeningStatusKey, isListening);
    }
}
