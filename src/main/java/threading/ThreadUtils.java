package threading;

/**
 * Runs work off the main thread, each task on a thread of its own, so a task may wait for the user.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void runInBackground(Runnable runnable) {
        new Thread(runnable, "background").start();
    }
}
