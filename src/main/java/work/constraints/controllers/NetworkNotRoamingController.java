package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need a network that is not roaming, while there is none
 * (WorkManager's NetworkNotRoamingController).
 */
public class NetworkNotRoamingController extends ConstraintController {
    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.NetworkNotRoamingController(context, taskExecutor));
    }
}
