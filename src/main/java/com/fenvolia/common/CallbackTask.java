package com.fenvolia.common;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Turns a callback into a result: doOnStart starts the work, which later calls setResult; the
 * task's value is that result. A start that returns false gives null at once.
 */
public abstract class CallbackTask<T> implements Callable<T> {
    private final SyncActionArgsBase args;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;

    public CallbackTask(SyncActionArgsBase args) {
        this.args = args;
    }

    public SyncActionArgsBase getArgs() {
        return args;
    }

    protected abstract boolean doOnStart(SyncActionArgsBase args);

    protected void doOnEnd(SyncActionArgsBase args) {
    }

    public void setResult(T result) {
        this.result = result;
        done.countDown();
    }

    @Override
    public T call() throws Exception {
        try {
            if (!doOnStart(args)) return null;
            done.await();
            return result;
        } finally {
            doOnEnd(args);
        }
    }
}
