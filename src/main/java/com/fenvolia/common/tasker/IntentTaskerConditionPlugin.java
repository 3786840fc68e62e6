package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * A Tasker condition or event, answered when Tasker sends QUERY_CONDITION. An event (isEvent) is
 * satisfied once per update it answers from; a Tasker event (isTaskerEvent) is configured with
 * Tasker's event edit action.
 */
public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {
    public IntentTaskerConditionPlugin(Context context) {
        super(context);
    }

    public IntentTaskerConditionPlugin(Context context, Intent intent) {
        super(context, intent);
    }

    public abstract boolean isConditionSatisfied();

    protected boolean isEvent() {
        return false;
    }

    protected boolean isTaskerEvent() {
        return false;
    }

    /**
     * Runs before the query is answered; true means the plug-in has dealt with the query itself and
     * it stays unanswered.
     */
    public boolean onCalledByBroadcastReceiverQuery(Intent intent) {
        return false;
    }
}
