/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The stand-ins only hand out completed results, so isDone() is true.
 */
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public abstract boolean isDone();

    public abstract R get();
}
