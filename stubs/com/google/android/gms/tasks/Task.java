/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The stand-ins only return tasks that are already complete (made by
 * Tasks.forResult / Tasks.forException); listeners added to them run at once on the calling
 * thread instead of being posted to the main thread.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /**
     * Returns the result, throws the failure if it is an exceptionType, or otherwise wraps it in a
     * RuntimeException.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
