package work.constraints.controllers;

import android.content.Context;

import work.utils.TaskExecutor;

/**
 * Holds back the work specs that need storage that is not low, while it is low
 * (WorkManager's StorageNotLowController).
 */
public class StorageNotLowController extends ConstraintController {
    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(new androidx.work.impl.constraints.controllers.StorageNotLowController(context, taskExecutor));
    }
}
