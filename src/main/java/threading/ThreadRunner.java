package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import async.ValueSource;

/**
 * Runs a block on the main thread, which has a Looper, and waits for its value.
 */
public final class ThreadRunner {
    private final Callable<? extends ValueSource<?>> block;

    private ThreadRunner(Callable<? extends ValueSource<?>> block) {
        this.block = block;
    }

    public static ThreadRunner runBlock(Callable<? extends ValueSource<?>> block) {
        return new ThreadRunner(block);
    }

    /**
     * Runs the block at once when called on the main thread, else posts it there and waits.
     */
    public Object execute() {
        FutureTask<? extends ValueSource<?>> task = new FutureTask<>(block);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
        try {
            return task.get().get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
