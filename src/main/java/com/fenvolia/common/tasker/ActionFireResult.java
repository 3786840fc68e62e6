package com.fenvolia.common.tasker;

/**
 * Outcome of firing a Tasker action: success unless given otherwise; a failure may carry the error
 * that Tasker shows as %errmsg.
 */
public class ActionFireResult {
    private final boolean success;
    private String errorMessage;

    public ActionFireResult() {
        this(true);
    }

    public ActionFireResult(Boolean success) {
        this.success = success == null || success;
    }

    public ActionFireResult(Throwable error) {
        this.success = false;
        this.errorMessage = error.getMessage() != null ? error.getMessage() : error.toString();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
