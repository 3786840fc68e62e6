package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import factory.QueryIntentFactory;

/**
 * Tasker's QUERY_CONDITION sent to a service: the query goes on to this app's own QUERY_CONDITION
 * receiver, so it is answered exactly as a broadcast query is, and that answer goes back through
 * Tasker's completion intent.
 */
public abstract class IntentServiceQuery extends IntentService {
    public IntentServiceQuery() {
        super("IntentServiceQuery");
    }

    protected abstract QueryIntentFactory getIntentFactory(Context context);

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null || !BroadcastReceiverQuery.ACTION_QUERY_CONDITION.equals(intent.getAction())) return;
        if (getIntentFactory(this).create(intent) == null) {
            BroadcastReceiverFire.signalFinish(this, intent, BroadcastReceiverQuery.RESULT_CONDITION_UNKNOWN, null);
            return;
        }
        Intent query = new Intent(intent).setComponent(null).setPackage(getPackageName());
        sendOrderedBroadcast(query, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent answer) {
                BroadcastReceiverFire.signalFinish(context, intent, getResultCode(), getResultExtras(true).getBundle(IntentTaskerPlugin.EXTRA_VARIABLES));
            }
        }, null, BroadcastReceiverQuery.RESULT_CONDITION_UNKNOWN, null, null);
    }
}
