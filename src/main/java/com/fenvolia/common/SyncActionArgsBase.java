package com.fenvolia.common;

import java.util.concurrent.ExecutorService;

/**
 * Arguments of a CallbackTask: how long its caller waits (null: no limit) and, optionally, the
 * executor it runs on.
 */
public class SyncActionArgsBase {
    private Integer timeOutMillis;
    private ExecutorService executorService;

    public Integer getTimeOutMillis() {
        return timeOutMillis;
    }

    public void setTimeOutMillis(Integer timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
