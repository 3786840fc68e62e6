/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Callback for a PendingResult; the stand-in's results are always
 * ready, so it is called at once from setResultCallback.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
