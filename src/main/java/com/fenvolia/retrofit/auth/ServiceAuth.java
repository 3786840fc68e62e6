/*
 * Foreground service that keeps a notification up while authorization runs. The static start and
 * stop build the same intent against the application instance, so callers need no Context of their
 * own. The notification is always on, with its title from string resources and fixed
 * "Authorizing..." text.
 */
package com.fenvolia.retrofit.auth;

import com.fenvolia.common.StringRes;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.services.ForegroundService;

public class ServiceAuth extends ForegroundService {
    private static Intent getServiceIntent(){
        return new Intent(CommonApplication.getInstance(), ServiceAuth.class);
    }
    public static void start(){
        CommonApplication.getInstance().startService(getServiceIntent());
    }

    public static void stop(){
        CommonApplication.getInstance().stopService(getServiceIntent());
    }

    @Override
    public boolean isForegroundOn(Context context) {
        return true;
    }

    @Override
    protected String getServiceTitle() {
        return getString(StringRes.auth_service_title);
    }

    @Override
    protected String getNotificationText() {
        return "Authorizing...";
    }
}
