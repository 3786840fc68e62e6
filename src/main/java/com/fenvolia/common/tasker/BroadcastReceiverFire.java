package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.Util;

import java.net.URISyntaxException;

import factory.FireIntentFactory;

/**
 * Receives Tasker's FIRE_SETTING and fires the action the bundle names. The result code and the
 * variables go back as the ordered broadcast's result, or through Tasker's completion intent. An
 * action with a long-running service is handed to that service, and Tasker is told to wait.
 */
public abstract class BroadcastReceiverFire extends BroadcastReceiver {
    public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    public static final String EXTRA_COMPLETION_INTENT = "net.dinglisch.android.extras.PLUGIN_COMPLETION_INTENT";
    public static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    public static final int RESULT_CODE_OK = Activity.RESULT_OK;
    public static final int RESULT_CODE_FAILED = Activity.RESULT_FIRST_USER;
    public static final int RESULT_CODE_PENDING = Activity.RESULT_FIRST_USER + 1;

    protected abstract FireIntentFactory getIntentFactory(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_FIRE_SETTING.equals(intent.getAction())) return;
        IntentTaskerActionPlugin plugin = getIntentFactory(context).create(intent);
        if (plugin == null) return;
        Class serviceClass = plugin.getLongRunningServiceClass();
        if (serviceClass != null) {
            context.startService(new Intent(intent).setClass(context, serviceClass));
            if (isOrderedBroadcast()) setResultCode(RESULT_CODE_PENDING);
            return;
        }
        Bundle variables = new Bundle();
        int resultCode = fire(context, plugin, variables);
        if (isOrderedBroadcast()) {
            setResultCode(resultCode);
            getResultExtras(true).putBundle(IntentTaskerPlugin.EXTRA_VARIABLES, variables);
        } else {
            signalFinish(context, intent, resultCode, variables);
        }
    }

    /**
     * Fires the action and puts its variables (or %errmsg) in the bundle; returns Tasker's result
     * code.
     */
    static int fire(Context context, IntentTaskerActionPlugin plugin, Bundle variables) {
        ActionFireResult result;
        try {
            result = plugin.fire();
        } catch (Exception e) {
            Util.handleException(context, e);
            result = new ActionFireResult(e);
        }
        if (result == null) result = new ActionFireResult();
        variables.putAll(plugin.getTaskerVariables());
        if (result.getErrorMessage() != null) variables.putString("%errmsg", result.getErrorMessage());
        return result.isSuccess() ? RESULT_CODE_OK : RESULT_CODE_FAILED;
    }

    /**
     * Sends Tasker's completion intent, when the fire intent carries one, with the result code and
     * the variables.
     */
    public static void signalFinish(Context context, Intent originalIntent, int resultCode, Bundle variables) {
        String completion = originalIntent == null ? null : originalIntent.getStringExtra(EXTRA_COMPLETION_INTENT);
        if (completion == null) return;
        try {
            Intent completionIntent = Intent.parseUri(completion, Intent.URI_INTENT_SCHEME);
            completionIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            if (variables != null) completionIntent.putExtra(IntentTaskerPlugin.EXTRA_VARIABLES, variables);
            context.sendBroadcast(completionIntent);
        } catch (URISyntaxException e) {
            Util.handleException(context, e);
        }
    }
}
