/*
 * Starts and stops activity recognition updates as a LocationMonitorBase subclass. The base class
 * drives the lifecycle, and this class supplies the report config type, the ActivityRecognition
 * API, the service class, the names, logging, and the listening flag persisted under
 * "listeningstatus". create() runs the start through ActivityReportingStarter and returns the
 * monitor that the start callback delivers. start() only constructs the monitor and hands the
 * callback to the base constructor.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.ActivityRecognition;
import com.fenvolia.autolocation.intent.IntentRequestActivityReport;
import com.fenvolia.autolocation.intent.IntentRequestReportBase;
import com.fenvolia.autolocation.service.ServiceActivityReporting;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common.AndroidUtilsKt;
import app.functional.ArgRunnable;

public class ActivityReporting extends LocationMonitorBase {
    public static String listeningStatusKey = "listeningstatus";

    /**
     * Without activity recognition permission, it shows a toast, posts a notification and returns
     * false before requesting anything. Otherwise it converts the interval from seconds to
     * milliseconds, so 30 becomes 30000.
     */
    protected boolean requestUpdates(IntentRequestActivityReport config, PendingIntent pendingIntent) {
        if (!AndroidUtilsKt.hasActivityRecognitionPermission(context)) {
            Util.showToast(context, "Can't start. Need activity recognition permission. Notification Posted.");
            LocationTrackingUtil.notifyActivityRecognitionPermission();
            return false;
        }
        //noinspection ResultOfMethodCallIgnored
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, config.getReportIntervalSeconds() * 1000, pendingIntent);
        return true;
    }

    public static boolean isListening(Context context) {
        return PreferenceStorage.getBoolean(context, listeningStatusKey);
    }

    public static void setListening(Context context, boolean listening) {
        PreferenceStorage.setBoolean(context, listeningStatusKey, listening);
    }

    /**
     * Wraps the start in a starter task and returns whatever getNoExceptions yields for it.
     */
    public static LocationMonitorBase create(Context context, boolean userAction) {
        return new ActivityReportingStarter(new ActivityReportingStarter.ActivityReportingTask(new ActivityReportingStarter.ActivityReportingParams(context, userAction))).getNoExceptions();
    }

    public static void start(final Context context, boolean userAction, final ArgRunnable<LocationMonitorBase> onFinish) {
        new ActivityReporting( context, userAction, onFinish);
    }

    protected ActivityReporting(Context context, boolean userAction, ArgRunnable<LocationMonitorBase> onFinish) {
        super(context, userAction, onFinish);
    }

    @Override
    protected IntentRequestActivityReport createDefaultReport() {
        return new IntentRequestActivityReport(context);
    }

    @Override
    protected IntentRequestActivityReport createReport(String name) {
        return new IntentRequestActivityReport(context, name, false);
    }

    @Override
    protected boolean startUpdates(IntentRequestReportBase report, PendingIntent pendingIntent) {
        return requestUpdates((IntentRequestActivityReport) report, pendingIntent);
    }

    @Override
    protected Api getApi() {
        return ActivityRecognition.API;
    }

    @Override
    protected Class getServiceClass() {
        return ServiceActivityReporting.class;
    }

    /**
     * Reports the persisted listening flag, not the live state of the recognition client.
     */
    @Override
    protected boolean isActive() {
        return isListening(context);
    }

    @Override
    protected String getName() {
        return "Activity";
    }

    @Override
    protected String getClientName() {
        return "ActivityRecognitionClient";
    }

    @Override
    protected void logStatus(String text) {
        LocationTrackingUtil.logActivity(context, text);
    }

    @Override
    protected void logAlert(String text) {
        LocationTrackingUtil.alertActivity(context, text);
    }

    @Override
    protected void saveStatus(boolean status) {
        setListening(context, status);
    }

    @Override
    protected void removeUpdates(PendingIntent pendingIntent) {
        //noinspection ResultOfMethodCallIgnored
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, pendingIntent);
    }
}
