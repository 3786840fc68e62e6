/*
 * Keeps at most one action in running. onStartCommand builds a plugin from each intent through the
 * subclass's factory, then stops, updates or starts it, and finally tells Tasker the fire
 * finished. stop and status serve both the Stop path and onDestroy. Errors the action throws, or
 * reports through addError, end in notifyException.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvolia.common8.NotificationInfo;

import app.functional.ArgRunnable;
import factory.FireIntentFactory;

/**
 * The service an IntentBackgroundServiceBase runs in, in the foreground with its notification. The
 * first start fires the action, a later one gives the running action its settings and calls
 * fireWhenAlreadyRunning, and the action's Stop setting stops the service, which runs the
 * action's destroy action.
 */
public abstract class BackgroundServiceBase extends Service {
    public static final String EXTRA_STATUS = "com.fenvolia.common.tasker.EXTRA_STATUS";

    protected Context context;
    private IntentBackgroundServiceBase running;
    /**
     * An action may report any object as an error; a non-Exception is wrapped by its
     * String.valueOf text, so the String "timeout" becomes new Exception("timeout").
     */
    private final ArgRunnable<Object> addError = error -> notifyException(error instanceof Exception ? (Exception) error : new Exception(String.valueOf(error)));

    protected abstract FireIntentFactory getIntentFactory(Context context);

    protected abstract void notifyException(Exception e);

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the action works for the app (its clients, listeners) with the application's context
        IntentTaskerActionPlugin plugin = intent == null ? null : getIntentFactory(getApplicationContext()).create(intent);
        // A null intent, or one that is not a background-service action, ends the service only if
        // no action is running.
        if (!(plugin instanceof IntentBackgroundServiceBase)) {
            if (running == null) stopSelf();
            return START_NOT_STICKY;
        }
        IntentBackgroundServiceBase action = (IntentBackgroundServiceBase) plugin;
        try {
            // Stop is checked before the other cases. stop() returns at once when nothing runs,
            // and stopSelf still ends the service.
            if (action.isStop()) {
                stop();
                stopSelf();
            } else if (running != null) {
                // A later start keeps the first action object and only swaps in the new settings,
                // so state held by the running action survives.
                running.setTaskerBundle(action.getTaskerBundle());
                running.fireWhenAlreadyRunning(addError);
            } else {
                running = action;
                Notification notification = new NotificationInfo(context).setId(getClass().getName())
                        .setTitle(action.getDefaultNotificationTitle()).setText(action.getDefaultNotificationText())
                        .setStatusBarIcon(action.getDefaultNotificationIcon()).setPersistent(action.getPersistentNotification())
                        .build();
                startForeground(getClass().getName().hashCode(), notification);
                status(action, action.getServiceName() + " started");
                action.fire(addError);
            }
        } catch (Exception e) {
            notifyException(e);
        }
        // Reached after each of the three branches, even when one threw, and the result code is OK
        // in every case.
        BroadcastReceiverFire.signalFinish(context, intent, BroadcastReceiverFire.RESULT_CODE_OK, new Bundle());
        return START_NOT_STICKY;
    }

    private void stop() {
        if (running == null) return;
        IntentBackgroundServiceBase action = running;
        // running is cleared before the destroy action runs, so a second call, for example from
        // onDestroy after a Stop, returns at once and the destroy action and the "stopped" status
        // happen only once.
        running = null;
        ArgRunnable destroy = action.getDestroyAction();
        if (destroy != null) destroy.run(addError);
        stopForeground(STOP_FOREGROUND_REMOVE);
        status(action, action.getServiceName() + " stopped");
    }

    private void status(IntentBackgroundServiceBase action, String status) {
        action.insertLogBackgroundService(status);
        if (action.getNotifierAction() != null) {
            sendBroadcast(new Intent(action.getNotifierAction()).setPackage(getPackageName()).putExtra(EXTRA_STATUS, status));
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
