package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.R;

import app.functional.ArgRunnable;

/**
 * A Tasker action that runs in a background service (getLongRunningServiceClass) until it is
 * stopped: firing starts the service, which calls fire; firing again while it runs calls
 * fireWhenAlreadyRunning; the stop setting or requestStop() ends it and runs getDestroyAction().
 */
public abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin {
    public IntentBackgroundServiceBase(Context context) {
        super(context);
    }

    public IntentBackgroundServiceBase(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected void addKeysToList() {
        addStringKey(R.string.key_service_enabled);
    }

    /**
     * Runs in the service when it starts; addError takes an error to report.
     */
    public abstract void fire(ArgRunnable<Object> addError);

    public void fireWhenAlreadyRunning(ArgRunnable<Object> addError) {
    }

    /**
     * Run with the addError callback when the service stops.
     */
    public ArgRunnable getDestroyAction() {
        return null;
    }

    /**
     * The receiver only hands the action to its service.
     */
    @Override
    public ActionFireResult fire() {
        return new ActionFireResult();
    }

    /**
     * The Start/Stop setting: only "false" (Stop) stops the service.
     */
    public boolean isStop() {
        return "false".equals(getTaskerValue(R.string.key_service_enabled));
    }

    protected String getDefaultNotificationText() {
        return getServiceName() + " running";
    }

    protected int getDefaultNotificationIcon() {
        return R.drawable.ic_notification;
    }

    protected String getDefaultNotificationTitle() {
        return getServiceName();
    }

    /**
     * Broadcast with the status text (extra EXTRA_STATUS) when the service starts or stops.
     */
    protected String getNotifierAction() {
        return null;
    }

    public Boolean getPersistentNotification() {
        return false;
    }

    public abstract String getServiceName();

    protected void insertLogBackgroundService(String content) {
    }

    /**
     * Asks the service to stop, as the Stop setting does.
     */
    protected void requestStop() {
        Bundle bundle = getTaskerBundle();
        bundle.putString(getString(R.string.key_service_enabled), "false");
        context.startService(new Intent(context, getLongRunningServiceClass()).putExtra(EXTRA_BUNDLE, bundle));
    }

    /**
     * The service and Start or Stop, as the blurb's first line.
     */
    @Override
    public void setExtraStringBlurb() {
        setExtraStringBlurb(getServiceName() + ": " + (isStop() ? "Stop" : "Start"));
    }
}
