package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

/**
 * An update a monitor received (a geofence status, detected activities), kept for the conditions
 * and events that answer from it. A new update asks Tasker to query the event configured with
 * getActivityConfigClass(), when there is one.
 */
public abstract class LastReceivedUpdate<T> {
    protected Context context;
    private final T update;

    public LastReceivedUpdate(Context context, T update, boolean userAction) {
        this.context = context;
        this.update = update;
        Class configClass = getActivityConfigClass();
        if (configClass != null) {
            insertLog("Asking Tasker to check " + configClass.getSimpleName() + " with " + update);
            IntentTaskerPlugin.RequestQuerySetOk(context, configClass);
        }
    }

    public T getUpdate() {
        return update;
    }

    protected abstract void insertLog(String log);

    protected abstract Class getActivityConfigClass();
}
