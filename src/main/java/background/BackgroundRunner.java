package background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, each task on a pool thread of its own.
 */
public final class BackgroundRunner {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private BackgroundRunner() {
    }

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
