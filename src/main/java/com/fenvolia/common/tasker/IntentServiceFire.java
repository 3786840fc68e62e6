package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import factory.FireIntentFactory;

/**
 * Tasker's FIRE_SETTING sent to a service: fires the action the bundle names on the service's
 * worker thread, or hands it to its long-running service, and answers through Tasker's completion
 * intent.
 */
public abstract class IntentServiceFire extends IntentService {
    public IntentServiceFire() {
        super("IntentServiceFire");
    }

    protected abstract FireIntentFactory getIntentFactory(Context context);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !BroadcastReceiverFire.ACTION_FIRE_SETTING.equals(intent.getAction())) return;
        IntentTaskerActionPlugin plugin = getIntentFactory(this).create(intent);
        if (plugin == null) return;
        Class serviceClass = plugin.getLongRunningServiceClass();
        if (serviceClass != null) {
            startService(new Intent(intent).setClass(this, serviceClass));
            return;
        }
        Bundle variables = new Bundle();
        int resultCode = BroadcastReceiverFire.fire(this, plugin, variables);
        BroadcastReceiverFire.signalFinish(this, intent, resultCode, variables);
    }
}
