/*
 * Shared lifecycle for a monitor that asks a Google Play services API for updates delivered to a
 * service through a PendingIntent. With connect set, the constructor builds and connects a
 * GoogleApiClient and hands the monitor to the callback once connected, so start and stop calls
 * belong inside that callback. Starting passes the report to the subclass. On success, it stores
 * the report under "LastStart" plus the name, logs, saves the active flag, refreshes the
 * foreground service, optionally shows a toast and broadcasts a status change. Stopping removes
 * updates and does the same bookkeeping with the flag cleared. Subclasses supply the API, service,
 * report types and persistence.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.functional.ArgRunnable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.autolocation.intent.IntentRequestReportBase;
import com.fenvolia.autolocation.service.ServiceForeground;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.common.Util;

import java.util.HashMap;

public abstract class LocationMonitorBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Maps Play services connection result codes 0 through 11 to names for logging; an unmapped
     * code is logged as null.
     */
    private static HashMap errorCodeNames = new HashMap();

    /**
     * Raw ArgRunnable that is run with this monitor once it is ready to use.
     */
    private ArgRunnable callback;

    protected GoogleApiClient apiClient;

    protected Context context;

    protected boolean notifyEnabled = false;

    protected abstract IntentRequestReportBase createDefaultReport();

    protected abstract IntentRequestReportBase createReport(String name);

    protected abstract String getClientName();

    protected abstract String getName();

    protected abstract Class getServiceClass();

    protected abstract boolean isActive();

    protected abstract void logAlert(String message);

    protected abstract void logStatus(String message);

    protected abstract void removeUpdates(PendingIntent pendingIntent);

    protected abstract void saveStatus(boolean isListening);

    protected abstract boolean startUpdates(IntentRequestReportBase reportBase, PendingIntent pendingIntent);

    /**
     * Rebuilds the last started report from its stored key; for example, a monitor named Location
     * reads "LastStartLocation".
     */
    private IntentRequestReportBase loadLastReport() {
        return createReport("LastStart" + getName());
    }

    protected abstract Api getApi();

    private GoogleApiClient buildClient() {
        return new GoogleApiClient.Builder(this.context).addApi(getApi()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    public static void sendStatusChanged(Context context) {
        Intent intent = new Intent("ACTION_MONITOR_STATUS_CHANGED");
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // see the status change.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void storeLastReport(IntentRequestReportBase reportBase) {
        reportBase.storeUri("LastStart" + getName());
    }

    /**
     * Request code 0 with the same service intent means start and stop build a PendingIntent for
     * the same slot. FLAG_CANCEL_CURRENT cancels any existing one before creating a new one.
     */
    protected PendingIntent createPendingIntent() {
        Intent intent = new Intent(this.context, getServiceClass());
        return PendingIntent.getService(this.context, 0, intent, AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT, intent));
    }

    protected String connectingTo() {
        return "Connection to " + getClientName() + " ";
    }

    public void sendStatusBroadcast() {
        sendStatusChanged(this.context);
    }

    public boolean startMonitoring(IntentRequestReportBase reportBase) {
        // All follow-up steps run only on success, so a refused start leaves the stored report,
        // flag and service untouched.
        boolean success = startUpdates(reportBase, createPendingIntent());
        if (success) {
            storeLastReport(reportBase);
            logStatus("Starting " + getName() + " Monitor with this input:\n" + reportBase.toString());
            saveStatus(true);
            ServiceForeground.refreshService();
            Util.showToastIf(this.context, getName() + " Monitor Started", this.notifyEnabled);
            sendStatusBroadcast();
        }
        return success;
    }

    public boolean stopMonitoring() {
        PendingIntent pendingIntent = createPendingIntent();
        logStatus("Stopping " + getName() + " Monitor");
        removeUpdates(pendingIntent);
        saveStatus(false);
        String baseText = getName() + " Monitor Stopped";
        Util.showToastIf(this.context, baseText, this.notifyEnabled);
        sendStatusBroadcast();
        ServiceForeground.refreshService();
        // Always returns false, which toggle passes back as the result of a stop.
        return false;
    }

    public boolean startMonitor() {
        IntentRequestReportBase reportBase = loadLastReport();
        if (reportBase == null) {
            // Used only when the rebuilt last report is null; the default gets state code "1"
            // before starting.
            reportBase = createDefaultReport();
            reportBase.setStateCode("1");
        }
        return startMonitoring(reportBase);
    }

    public boolean toggle(IntentRequestReportBase reportBase) {
        // Decides by the persisted active flag from the subclass, not by the client's connection
        // state.
        if (isActive()) {
            return stopMonitoring();
        }
        return startMonitoring(reportBase);
    }

    static {
        errorCodeNames.put(Integer.valueOf(0), "SUCCESS");
        errorCodeNames.put(Integer.valueOf(1), "SERVICE_MISSING");
        errorCodeNames.put(Integer.valueOf(2), "SERVICE_VERSION_UPDATE_REQUIRED");
        errorCodeNames.put(Integer.valueOf(3), "SERVICE_DISABLED");
        errorCodeNames.put(Integer.valueOf(4), "SIGN_IN_REQUIRED");
        errorCodeNames.put(Integer.valueOf(5), "INVALID_ACCOUNT");
        errorCodeNames.put(Integer.valueOf(6), "RESOLUTION_REQUIRED");
        errorCodeNames.put(Integer.valueOf(7), "NETWORK_ERROR");
        errorCodeNames.put(Integer.valueOf(8), "INTERNAL_ERROR");
        errorCodeNames.put(Integer.valueOf(9), "SERVICE_INVALID");
        errorCodeNames.put(Integer.valueOf(10), "DEVELOPER_ERROR");
        errorCodeNames.put(Integer.valueOf(11), "LICENSE_CHECK_FAILED");
    }

    protected LocationMonitorBase(Context context, boolean notifyEnabled, ArgRunnable callback) {
        this(context, notifyEnabled, true, callback);
    }

    protected LocationMonitorBase(Context context, boolean notifyEnabled, boolean connect, ArgRunnable callback) {
        this.context = context;
        this.callback = callback;
        this.notifyEnabled = notifyEnabled;
        // With connect false, no client is built, so apiClient stays null and the callback runs at
        // once.
        if (connect) {
            this.apiClient = buildClient();
            this.apiClient.connect();
            return;
        }
        callback.run(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        logAlert(connectingTo() + "success");
        // The callback runs from here on connection success, so work queued in it sees a connected
        // client.
        this.callback.run(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String errorCodeName = (String) errorCodeNames.get(Integer.valueOf(connectionResult.getErrorCode()));
        // A failed connection only logs; the callback does not run, so no monitor reaches the
        // caller.
        logAlert(connectingTo() + "failed: " + errorCodeName);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logAlert(connectingTo() + " terminated");
    }
}
