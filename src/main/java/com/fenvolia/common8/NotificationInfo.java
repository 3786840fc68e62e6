/*
 * Collects a notification's settings through setters that return this, then build() makes the
 * Notification and notifyAutomaticType() posts it with tag id and number 0. On Android O and
 * later, build() creates or updates the channel from channelId, name, priority, vibration and
 * description before making the builder; below O, priority and vibration go on the builder itself.
 * applyExtras adds the ongoing flag, sound, the extender's styling and the delete intent. Tap and
 * delete PendingIntents use id.hashCode() as request code, so reposting the same id updates its
 * earlier intents.
 */
package com.fenvolia.common8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.reactive.BlankActivity;

import actions.Action;

/**
 * Builds and posts a notification; the id string names it, so posting the same id again replaces
 * it and cancelNotification removes it.
 */
public class NotificationInfo {
    public enum NotificationInfoActionType {
        Activity, Service, BroadcastReceiver
    }

    private final Context context;
    /**
     * Notifications posted without setId share this id and replace one another.
     */
    private String id = "notification";
    private String title;
    private String text;
    /**
     * Also becomes the channel's name when no name is set.
     */
    private String channelId = "Notifications";
    private String channelName;
    private int statusBarIcon = R.drawable.ic_notification;
    /**
     * 0 maps to default importance; see build().
     */
    private int priority;
    private long[] vibrationPattern;
    /**
     * Passed to setAutoCancel: a tap removes the notification.
     */
    private boolean dismissOnTouch = true;
    private Intent actionIntent;
    /**
     * With the default, createPendingIntent starts an activity.
     */
    private NotificationInfoActionType actionIntentType = NotificationInfoActionType.Activity;

    public NotificationInfo(Context context) {
        // Keeps the application context when there is one, so this object holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public NotificationInfo setId(String id) {
        this.id = id;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationInfo setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationInfo setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
        return this;
    }

    public NotificationInfo setIconResource(int iconResource) {
        return setStatusBarIcon(iconResource);
    }

    /**
     * 2 is high, 0 default, negative values low.
     */
    public NotificationInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Comma separated milliseconds: wait, vibrate, wait, vibrate...
     */
    public NotificationInfo setVibrationPattern(String pattern) {
        // "0, 200, 100, 300" gives [0, 200, 100, 300] after trimming; an empty string or a
        // non-number part throws NumberFormatException.
        String[] parts = pattern.split(",");
        vibrationPattern = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            vibrationPattern[i] = Long.parseLong(parts[i].trim());
        }
        return this;
    }

    public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public NotificationInfo setAction(Intent intent) {
        this.actionIntent = intent;
        return this;
    }

    public NotificationInfo setActionIntentType(NotificationInfoActionType type) {
        this.actionIntentType = type;
        return this;
    }

    /**
     * Tapping the notification runs the action in a blank activity.
     */
    public NotificationInfo setActionActivity(Action action) {
        // The type is forced to Activity because the BlankActivity intent must go through
        // PendingIntent.getActivity.
        actionIntentType = NotificationInfoActionType.Activity;
        return setAction(BlankActivity.createActionIntent(context, action));
    }

    public NotificationInfo setAction(Action action) {
        return setActionActivity(action);
    }

    public String getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public Notification build() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.O)) {
            // setPriority(2) gives IMPORTANCE_HIGH, -1 IMPORTANCE_LOW, 0 IMPORTANCE_DEFAULT.
            int importance = priority > 0 ? NotificationManager.IMPORTANCE_HIGH : priority < 0 ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName != null ? channelName : channelId, importance);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            channel.setDescription(channelDescription);
            // The platform keeps the importance and vibration a channel was first created with, so
            // later priority or pattern changes for the same channelId don't apply.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before channels, the raw priority int and the vibration sit on each notification.
            builder = new Notification.Builder(context).setPriority(priority);
            if (vibrationPattern != null) {
                builder.setVibrate(vibrationPattern);
            }
        }
        // BigTextStyle shows the whole text when the notification is expanded.
        builder.setSmallIcon(statusBarIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(dismissOnTouch);
        if (actionIntent != null) {
            builder.setContentIntent(createPendingIntent());
        }
        // Runs last so the extender's handler can override what was set above.
        applyExtras(builder);
        return builder.build();
    }

    private PendingIntent createPendingIntent() {
        // Starts from FLAG_UPDATE_CURRENT, so a newer intent's extras replace those of an earlier
        // PendingIntent with the same request code.
        int flags = AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, actionIntent);
        int requestCode = id.hashCode();
        switch (actionIntentType) {
            case Service:
                return PendingIntent.getService(context, requestCode, actionIntent, flags);
            case BroadcastReceiver:
                return PendingIntent.getBroadcast(context, requestCode, actionIntent, flags);
            default:
                // The context is usually the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(context, requestCode, actionIntent, flags);
        }
    }

    public void notifyAutomaticType() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelNotification removes it with the same tag and number 0.
        manager.notify(id, 0, build());
        // sendUpdate follows notify, so the handler acts on a notification already shown.
        if (extender != null) {
            extender.createHandler(this).sendUpdate(extender);
        }
    }

    public static void cancelNotification(Context context, String id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id, 0);
    }

    private boolean persistent;
    private boolean defaultSound;
    private Action actionDelete;
    private ArgsNotificationInfoExtender extender;
    private final int[] actionsToShowInMediaNotification = new int[0];
    private String channelDescription;

    public Context getContext() {
        return context;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public NotificationInfo setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
        return this;
    }

    /**
     * A persistent notification is ongoing: the user can't swipe it away.
     */
    public NotificationInfo setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    public NotificationInfo setDefaultSound() {
        this.defaultSound = true;
        return this;
    }

    /**
     * Dismissing the notification runs the action (through NotificationActionReceiver).
     */
    public void setActionDelete(Action actionDelete) {
        this.actionDelete = actionDelete;
    }

    public Action getActionDelete() {
        return actionDelete;
    }

    /**
     * Arguments whose handler styles the notification when it is built, and is told of each
     * update when it is posted (e.g. ArgsNotificationInfoMedia: a media notification).
     */
    public NotificationInfo setExtender(ArgsNotificationInfoExtender extender) {
        this.extender = extender;
        return this;
    }

    /**
     * A notification with media arguments is drawn in the media style.
     */
    public boolean willUseMediaStyle() {
        // Only media arguments lead to the media style.
        return extender instanceof ArgsNotificationInfoMedia;
    }

    /**
     * Indices of the notification's buttons that the compact media view shows.
     */
    public int[] getActionsToShowInMediaNotification() {
        return actionsToShowInMediaNotification;
    }

    public static CharSequence html(boolean isHtml, String text) {
        if (!isHtml) return text;
        // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form.
        return AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.N) ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    private void applyExtras(Notification.Builder builder) {
        // Set in both cases, so a non-persistent notification is explicitly not ongoing.
        builder.setOngoing(persistent);
        if (defaultSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        if (extender != null) {
            extender.createHandler(this).buildNotification(builder, extender);
        }
        if (actionDelete != null) {
            Intent intent = NotificationActionReceiver.createIntent(context, actionDelete);
            // Built as a broadcast to NotificationActionReceiver with the id's request code, so
            // dismissing it runs actionDelete.
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, id.hashCode(), intent,
                    AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, intent)));
        }
    }
}
