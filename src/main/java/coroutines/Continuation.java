package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * A suspended computation that can be resumed with a result.
 */
public interface Continuation<T> {

    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    CoroutineContext getContext();

    /**
     * Resumes the execution of the corresponding coroutine with the given result.
     */
    public void resumeWith(Object result);
}
