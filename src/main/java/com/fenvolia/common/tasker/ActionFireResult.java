package com.fenvolia.common.tasker;

/**
 * Outcome of firing a Tasker action: success unless given otherwise.
 */
public class ActionFireResult {
    private final boolean success;

    public ActionFireResult() {
        this(true);
    }

    public ActionFireResult(Boolean success) {
        this.success = success == null || success;
    }

    public boolean isSuccess() {
        return success;
    }
}
