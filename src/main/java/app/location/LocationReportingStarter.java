/*
 * Adapts the callback-based LocationMonitor.start into a TimedFutureTask. doOnStart launches
 * location reporting and returns true at once, and the monitor arrives later when the onFinish
 * callback calls setResult. LocationReportingParams carries the context and user-action flag into
 * the task.
 */
package app.location;

import android.content.Context;

import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.SyncActionArgsBase;
import com.fenvolia.common.TimedFutureTask;

import app.functional.ArgRunnable;

public class LocationReportingStarter extends TimedFutureTask<LocationMonitorBase> {

    public LocationReportingStarter(LocationReportingTask startLocationReportingTask) {
        super(startLocationReportingTask);
    }

    public static class LocationReportingTask extends CallbackTask<LocationMonitorBase> {

        /**
         * Returning true only means the start was launched. The monitor is supplied afterwards
         * through setResult.
         */
        protected boolean startLocationReporting(LocationReportingParams params) {
            LocationMonitor.start(params.context, params.userAction, new ArgRunnable<LocationMonitorBase>() {
                @Override
                public void run(LocationMonitorBase locationMonitorBase) {
                    setResult(locationMonitorBase);
                }
            });
            return true;
        }

        public LocationReportingTask(LocationReportingParams params) {
            super(params);
        }

        @Override
        protected boolean doOnStart(SyncActionArgsBase args) {
            return startLocationReporting((LocationReportingParams) args);
        }
    }

    /**
     * Plain carrier whose public fields are read directly by startLocationReporting after the cast
     * in doOnStart.
     */
    public static class LocationReportingParams extends SyncActionArgsBase {
        public Context context;
        public boolean userAction;

        public LocationReportingParams(Context context, boolean userAction) {
            this.context = context;
            this.userAction = userAction;
        }
    }
}
