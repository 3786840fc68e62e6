/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Every PendingResult the stand-ins return is already complete (see
 * PendingResults), so await() never blocks.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract R await();

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
