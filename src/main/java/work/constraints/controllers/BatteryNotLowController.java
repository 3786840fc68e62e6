package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need a battery that is not low, while it is low
 * (WorkManager's BatteryNotLowController).
 */
public class BatteryNotLowController extends ConstraintController {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.BatteryNotLowController(context, taskExecutor));
    }
}
