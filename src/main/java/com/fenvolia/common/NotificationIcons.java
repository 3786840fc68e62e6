package com.fenvolia.common;

/**
 * Status-bar icons of the "access needed" and "permission needed" notifications.
 */
public final class NotificationIcons {
    public static final int accessNeeded = R.drawable.access_needed;
    public static final int permissionNeeded = R.drawable.permission_needed;

    private NotificationIcons() {
    }
}
