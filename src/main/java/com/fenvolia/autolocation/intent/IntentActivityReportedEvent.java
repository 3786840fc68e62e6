/*
 * Event variant of the activity condition: settings and matching come unchanged from
 * IntentActivityReported, while isEvent and isTaskerEvent are forced to true.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

public class IntentActivityReportedEvent extends IntentActivityReported {
    public IntentActivityReportedEvent(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public boolean isConditionSatisfied() {
        return super.isConditionSatisfied();
    }

    public IntentActivityReportedEvent(Context context) {
        super(context);
    }

    @Override
    protected boolean isEvent() {
        // Overrides the parent, whose getEventBehavior always yields false.
        return true;
    }

    @Override
    protected boolean isTaskerEvent() {
        return true;
    }
}
