package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need the device charging, while it is not charging
 * (WorkManager's BatteryChargingController).
 */
public class BatteryChargingController extends ConstraintController {
    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.BatteryChargingController(context, taskExecutor));
    }
}
