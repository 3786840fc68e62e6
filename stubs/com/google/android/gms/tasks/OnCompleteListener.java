/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Called with the finished task. The stand-ins' tasks are
 * already complete, so it runs at once on the thread that adds it.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
