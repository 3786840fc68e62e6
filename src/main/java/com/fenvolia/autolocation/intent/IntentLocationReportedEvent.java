/*
 * Tasker-event form of the location report condition; it only makes isTaskerEvent return true,
 * since isEvent is already true in the parent.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

public class IntentLocationReportedEvent extends IntentLocationReported {
    public IntentLocationReportedEvent(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentLocationReportedEvent(Context context) {
        super(context);
    }

    @Override
    protected boolean isTaskerEvent() {
        return true;
    }
}
