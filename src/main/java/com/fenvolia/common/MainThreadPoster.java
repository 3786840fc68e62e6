/*
 * Runs Runnables on the main thread through a Handler bound to the main looper. When the immediate
 * flag is set and the caller is already on the main thread, the Runnable runs inline instead of
 * being posted.
 */
package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private Handler handler;

    public boolean isImmediate() {
        return immediate;
    }

    private boolean immediate;

    public MainThreadPoster() {
        // On the main thread, the no-argument Handler binds to the current looper, which is the
        // main looper.
        if (Util.isMainThread())
            handler = new Handler();
        else
            handler = new Handler(Looper.getMainLooper());
    }

    public void runOnMainThread(final Runnable runnable) {
        if (handler != null) {
            if (isImmediate() && Util.isMainThread()) runnable.run();
            else handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public MainThreadPoster setImmediate(boolean immediate) {
        // Returns this so the call can be chained after construction.
        this.immediate = immediate;
        return this;
    }
}
