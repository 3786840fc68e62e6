package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need a network connection, while there is none
 * (WorkManager's NetworkConnectedController).
 */
public class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.NetworkConnectedController(context, taskExecutor));
    }
}
