package com.fenvolia.common.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common8.NotificationInfo;

/**
 * A started service that, while isForegroundOn, runs in the foreground with a notification: title
 * getServiceTitle, text getNotificationText (or the text last given to setNotificationText).
 * Subclasses style the notification in configureNotification.
 */
public abstract class ForegroundService extends Service {
    private String notificationText;

    public abstract boolean isForegroundOn(Context context);

    protected abstract String getServiceTitle();

    protected abstract String getNotificationText();

    protected NotificationInfo configureNotification(NotificationInfo notificationInfo) {
        return notificationInfo.setTitle(getServiceTitle())
                .setText(notificationText != null ? notificationText : getNotificationText())
                .setPersistent(true);
    }

    /**
     * Replaces the text of the running service's notification.
     */
    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
        showNotification();
    }

    private void showNotification() {
        if (!isForegroundOn(this)) return;
        NotificationInfo notificationInfo = configureNotification(new NotificationInfo(this).setId(getClass().getName()));
        startForeground(notificationInfo.getId().hashCode(), notificationInfo.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
