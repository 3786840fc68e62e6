package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need an unmetered network, while there is none
 * (WorkManager's NetworkUnmeteredController).
 */
public class NetworkUnmeteredController extends ConstraintController {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.NetworkUnmeteredController(context, taskExecutor));
    }
}
