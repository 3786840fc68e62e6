package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Work handed to a background thread; its result can be waited for with get().
 */
public class ListenableTask<T> extends FutureTask<T> {
    public ListenableTask(Callable<T> work) {
        super(work);
    }
}
