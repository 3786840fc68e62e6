package background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's startup work off the main thread, one task after the other.
 */
public final class AppTasks {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AppTasks() {
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
