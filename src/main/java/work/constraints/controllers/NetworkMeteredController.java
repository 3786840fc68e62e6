package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need a metered network, while there is none
 * (WorkManager's NetworkMeteredController).
 */
public class NetworkMeteredController extends ConstraintController {
    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.NetworkMeteredController(context, taskExecutor));
    }
}
