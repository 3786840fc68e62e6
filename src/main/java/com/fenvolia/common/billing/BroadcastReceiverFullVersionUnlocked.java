package com.fenvolia.common.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast sent when the full version is unlocked and hands it to the app.
 */
public abstract class BroadcastReceiverFullVersionUnlocked extends BroadcastReceiver {
    public static final String ACTION_FULL_VERSION_UNLOCKED = "com.fenvolia.common.billing.ACTION_FULL_VERSION_UNLOCKED";

    protected abstract void onFullVersionUnlocked(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FULL_VERSION_UNLOCKED.equals(intent.getAction())) onFullVersionUnlocked(context);
    }
}
