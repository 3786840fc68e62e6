package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

/**
 * Keeps the last update of one kind for every plug-in that answers from it.
 */
public abstract class LastReceivedUpdateFactory<T, U extends LastReceivedUpdate<T>> {
    private U lastUpdate;

    public abstract U instantiateLastUpdate(Context context, T update);

    public synchronized void setLastUpdate(Context context, T update) {
        lastUpdate = instantiateLastUpdate(context, update);
    }

    /**
     * The last update, or null when none arrived yet; the same for every plug-in.
     */
    public synchronized U getLastUpdate(IntentTaskerConditionPlugin plugin) {
        return lastUpdate;
    }
}
