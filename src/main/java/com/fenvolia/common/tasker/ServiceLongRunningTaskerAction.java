package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import factory.FireIntentFactory;

/**
 * Runs a Tasker action that takes long (it may block for a location or a network answer) on its
 * own worker thread, then answers Tasker through the completion intent. Errors go to
 * notifyException and come back to Tasker as a failure with %errmsg.
 */
public abstract class ServiceLongRunningTaskerAction extends IntentService {
    protected Context context;

    public ServiceLongRunningTaskerAction() {
        super("ServiceLongRunningTaskerAction");
    }

    protected abstract FireIntentFactory getIntentFactory(Context context);

    protected abstract void notifyException(Exception e);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        IntentTaskerActionPlugin plugin = getIntentFactory(context).create(intent);
        if (plugin == null) return;
        Bundle variables = new Bundle();
        int resultCode;
        try {
            ActionFireResult result = plugin.fire();
            variables.putAll(plugin.getTaskerVariables());
            if (result != null && result.getErrorMessage() != null) variables.putString("%errmsg", result.getErrorMessage());
            resultCode = result == null || result.isSuccess() ? BroadcastReceiverFire.RESULT_CODE_OK : BroadcastReceiverFire.RESULT_CODE_FAILED;
        } catch (Exception e) {
            notifyException(e);
            variables.putString("%errmsg", new ActionFireResult(e).getErrorMessage());
            resultCode = BroadcastReceiverFire.RESULT_CODE_FAILED;
        }
        BroadcastReceiverFire.signalFinish(context, intent, resultCode, variables);
    }
}
