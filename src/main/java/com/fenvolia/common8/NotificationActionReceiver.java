/*
 * Carries an Action as a serializable intent extra and, when the broadcast arrives, reads it back
 * and runs it with the receiver's context; an intent without the extra does nothing.
 */
package com.fenvolia.common8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import actions.Action;

/**
 * Runs the Action that a notification's PendingIntent carries, e.g. when the notification is
 * dismissed.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String EXTRA_ACTION = "com.fenvolia.common8.EXTRA_ACTION";

    /**
     * An explicit intent naming this receiver, so its PendingIntent reaches only this class.
     */
    static Intent createIntent(Context context, Action action) {
        return new Intent(context, NotificationActionReceiver.class).putExtra(EXTRA_ACTION, action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
        if (action != null) action.execute(context);
    }
}
