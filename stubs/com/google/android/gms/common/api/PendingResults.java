/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The stand-ins do their work at once, so they wrap their outcome in
 * an already-completed result made here: await() and get() return it, setResultCallback calls
 * the callback on the calling thread.
 */
package com.google.android.gms.common.api;

public final class PendingResults {
    private PendingResults() {
    }

    public static <R extends Result> OptionalPendingResult<R> immediatePendingResult(final R result) {
        return new OptionalPendingResult<R>() {
            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public R get() {
                return result;
            }

            @Override
            public R await() {
                return result;
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                callback.onResult(result);
            }
        };
    }
}
