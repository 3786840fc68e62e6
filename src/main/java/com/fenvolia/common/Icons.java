/*
 * Holds the drawable id that notifications use as their icon.
 */
package com.fenvolia.common;

import com.fenvolia.autolocation.R;

/**
 * Drawables shown in notifications.
 */
public final class Icons {
    public static final int icon_ab_app = R.drawable.ic_notification;

    private Icons() {
    }
}
