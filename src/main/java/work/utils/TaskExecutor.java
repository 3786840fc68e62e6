package work.utils;

import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;

/**
 * WorkManager's task executor: posts to the main thread and runs background work one task at a
 * time on the given executor.
 */
public class TaskExecutor extends WorkManagerTaskExecutor {
    public TaskExecutor(Executor backgroundExecutor) {
        super(backgroundExecutor);
    }
}
