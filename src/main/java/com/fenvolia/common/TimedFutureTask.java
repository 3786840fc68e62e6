/*
 * A FutureTask that runs a CallbackTask on the executor named in its args, or on a shared cached
 * thread pool, and then blocks the caller. The wait is bounded by the timeout in those args when
 * one is set. getWithExceptions does the work: it starts the task, waits, and on any failure
 * clears the callback's result to null before reporting. The other getters differ only in which
 * failures they turn into null. TaskWithTimeout adapts a bare ArgRunnable so the static helpers
 * can run it with a timeout.
 */
package com.fenvolia.common;

import app.functional.ArgRunnable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TimedFutureTask<T> extends FutureTask<T> {
    /**
     * Created lazily behind a synchronized getter, so all instances share one pool.
     */
    private static ExecutorService executorService;

    private CallbackTask callbackTask;
    private ExecutorService executor;

    public TimedFutureTask(CallbackTask callbackable) {
        super(callbackable);
        this.callbackTask = callbackable;
        // A null executor here makes execute fall back to the shared pool.
        this.executor = callbackable.getArgs().getExecutorService();
    }

    private static TaskWithTimeout createTimedTask(int millis, ArgRunnable runnable) {
        TaskWithTimeout.RunnerTaskArgs args = new TaskWithTimeout.RunnerTaskArgs(runnable);
        args.setTimeOutMillis(millis);
        return new TaskWithTimeout(new TaskWithTimeout.RunnerCallbackTask(args));
    }

    private synchronized static ExecutorService getDefaultExecutor() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    public static <T> T getNoExceptionsStatic(int millis, ArgRunnable runnable) {
        // The cast is unchecked; the caller's T must match what the runnable produces.
        return (T) createTimedTask(millis, runnable).getNoExceptions();
    }

    public static <T> T getWithExceptionsStatic(int millis, ArgRunnable runnable) throws TimeoutException, ExecutionException {
        return (T) createTimedTask(millis, runnable).getWithExceptions();
    }

    public void execute() {
        Executor executor = this.executor;
        if (executor == null)
            getDefaultExecutor().execute(this);
        else
            executor.execute(this);
    }

    public void finalizeWithCallbableError(SyncActionArgsBase args) {
        callbackTask.setResult(null);
    }

    protected CallbackTask getCallbackTask() {
        return callbackTask;
    }

    public T getNoExceptions() {
        // Execution failures and timeouts both become null, indistinguishable from a genuine null
        // result.
        try {
            return getWithExceptions();
        } catch (ExecutionException e) {
            return null;
        } catch (TimeoutException e) {
            return null;
        }
    }

    public T getWithExceptions() throws ExecutionException, TimeoutException {
        // Blocking in get would freeze the UI, so main-thread callers are rejected outright.
        if (Util.isMainThread()) throw new IllegalStateException("Can't run on UI thread");
        SyncActionArgsBase args = callbackTask.getArgs();
        try {
            // A FutureTask runs at most once, so later calls just wait for or return the stored
            // outcome.
            execute();
            // With no timeout the wait is unbounded; on timeout the task is not cancelled and
            // keeps running.
            if (args.getTimeOutMillis() != null)
                return super.get(args.getTimeOutMillis(), TimeUnit.MILLISECONDS);
            else
                return super.get();
        } catch (InterruptedException e) {
            // An interrupted wait cancels the task, keeps the thread's interrupt status and
            // returns null instead of throwing.
            cancel(true);
            Thread.currentThread().interrupt();
            finalizeWithCallbableError(args);
            return null;
        } catch (ExecutionException e) {
            finalizeWithCallbableError(args);
            throw e;
        } catch (TimeoutException e) {
            finalizeWithCallbableError(args);
            throw e;
        }
    }

    public T getWithTimeout() throws TimeoutException {
        // Only execution failures become null; a TimeoutException still reaches the caller.
        try {
            return getWithExceptions();
        } catch (ExecutionException e) {
            return null;
        }
    }

    public static class TaskWithTimeout extends TimedFutureTask {
        public TaskWithTimeout(TaskWithTimeout.RunnerCallbackTask callbackable) {
            super(callbackable);
        }

        public static class RunnerCallbackTask extends CallbackTask {
            public RunnerCallbackTask(RunnerTaskArgs args) {
                super(args);
            }

            protected boolean runTask(RunnerTaskArgs args) {
                // The callback task itself is handed to the runnable as its argument.
                args.runnable.run(this);
                return true;
            }

            @Override
            protected boolean doOnStart(SyncActionArgsBase args) {
                return runTask((RunnerTaskArgs) args);
            }
        }

        public static class RunnerTaskArgs extends SyncActionArgsBase {
            public ArgRunnable runnable;
            public RunnerTaskArgs(ArgRunnable runnable) {
                this.runnable = runnable;
            }
        }
    }
}
