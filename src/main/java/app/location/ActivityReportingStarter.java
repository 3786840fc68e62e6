/*
 * Adapts the callback-based ActivityReporting.start into a TimedFutureTask. doOnStart launches
 * reporting and returns true at once, and the monitor arrives later when the onFinish callback
 * calls setResult. ActivityReportingParams carries the context and user-action flag into the task.
 */
package app.location;

import android.content.Context;

import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.SyncActionArgsBase;
import com.fenvolia.common.TimedFutureTask;

import app.functional.ArgRunnable;

public class ActivityReportingStarter extends TimedFutureTask<LocationMonitorBase> {

    public ActivityReportingStarter(ActivityReportingTask startActivityReportingTask) {
        super(startActivityReportingTask);
    }

    public static class ActivityReportingTask extends CallbackTask<LocationMonitorBase> {

        /**
         * Returning true only means the start was launched. The monitor itself is delivered
         * through setResult inside the callback.
         */
        protected boolean startActivityReporting(ActivityReportingParams params) {
            ActivityReporting.start(params.context, params.userAction, new ArgRunnable<LocationMonitorBase>() {
                @Override
                public void run(LocationMonitorBase monitor) {
                    setResult(monitor);
                }
            });
            return true;
        }

        public ActivityReportingTask(ActivityReportingParams params) {
            super(params);
        }

        @Override
        protected boolean doOnStart(SyncActionArgsBase args) {
            return startActivityReporting((ActivityReportingParams) args);
        }
    }

    /**
     * Plain carrier whose public fields are read directly by startActivityReporting after the cast
     * in doOnStart.
     */
    public static class ActivityReportingParams extends SyncActionArgsBase {
        public Context context;
        public boolean userAction;

        public ActivityReportingParams(Context context, boolean userAction) {
            this.context = context;
            this.userAction = userAction;
        }
    }
}
