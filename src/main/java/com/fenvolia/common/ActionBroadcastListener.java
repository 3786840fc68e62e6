/*
 * Runs a callback whenever a local broadcast with one action string arrives, through a receiver
 * registered with LocalBroadcastManager. Call register() to start and unregister() to stop; both
 * may be called again later.
 */
package com.fenvolia.common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActionBroadcastListener {
    private Context context;
    private BroadcastReceiver receiver;
    private Runnable callback;
    private String action;

    public ActionBroadcastListener(Context context, String action, Runnable callback) {
        // The action is only read when register() builds its IntentFilter, so changing it has no
        // effect on a receiver that is already registered.
        setAction(action);
        this.context = context;
        this.callback = callback;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void unregister() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Clearing the field lets a later register() create and register a fresh receiver.
            receiver = null;
        }
    }

    public void register() {
        // A second call while registered does nothing, so the receiver is never registered twice.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.run();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }
}
