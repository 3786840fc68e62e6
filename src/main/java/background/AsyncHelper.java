package background;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.ListenableTask;

/**
 * Runs work off the main thread, one task after the other, and returns the running task.
 */
public final class AsyncHelper {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AsyncHelper() {
    }

    public static <T> ListenableTask<T> runAsync(Callable<T> work) {
        ListenableTask<T> task = new ListenableTask<>(work);
        executor.execute(task);
        return task;
    }
}
