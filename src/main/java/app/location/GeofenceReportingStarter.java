/*
 * Adapts the callback-based GeofenceReporting.start into a TimedFutureTask. doOnStart launches
 * geofence reporting and returns true at once, and the monitor arrives later when the onFinish
 * callback calls setResult. GeofenceReportingParams carries the context and user-action flag into
 * the task.
 */
package app.location;

import android.content.Context;

import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.SyncActionArgsBase;
import com.fenvolia.common.TimedFutureTask;

import app.functional.ArgRunnable;

public class GeofenceReportingStarter extends TimedFutureTask<LocationMonitorBase> {

    public GeofenceReportingStarter(GeofenceReportingTask startGeofenceReportingTask) {
        super(startGeofenceReportingTask);
    }

    public static class GeofenceReportingTask extends CallbackTask<LocationMonitorBase> {

        /**
         * Returning true only means the start was launched. The monitor is supplied afterwards
         * through setResult.
         */
        protected boolean startGeofenceReporting(GeofenceReportingParams params) {
            GeofenceReporting.start(params.context, params.userAction, new ArgRunnable<LocationMonitorBase>() {
                @Override
                public void run(LocationMonitorBase monitor) {
                    setResult(monitor);
                }
            });
            return true;
        }

        public GeofenceReportingTask(GeofenceReportingParams params) {
            super(params);
        }

        @Override
        protected boolean doOnStart(SyncActionArgsBase args) {
            return startGeofenceReporting((GeofenceReportingParams) args);
        }
    }

    /**
     * Plain carrier whose public fields are read directly by startGeofenceReporting after the cast
     * in doOnStart.
     */
    public static class GeofenceReportingParams extends SyncActionArgsBase {
        public Context context;
        public boolean userAction;

        public GeofenceReportingParams(Context context, boolean userAction) {
            this.context = context;
            this.userAction = userAction;
        }
    }
}
