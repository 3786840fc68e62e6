/*
 * Configures the orientation background service action through
 * ActivityConfigBackgroundServiceBase. It builds IntentOrientationService objects from the shared
 * context, names the service and its icon file, and routes status messages and errors to
 * LocationTrackingUtil.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;

import com.fenvolia.autolocation.intent.IntentOrientationService;
import com.fenvolia.common.tasker.ActivityConfigBackgroundServiceBase;

import app.location.LocationTrackingUtil;

public class ActivityConfigOrientationService extends ActivityConfigBackgroundServiceBase<IntentOrientationService> {
    @Override
    protected IntentOrientationService instantiateTaskerIntent() {
        return new IntentOrientationService(context);
    }

    @Override
    protected IntentOrientationService instantiateTaskerIntent(Intent intent) {
        return new IntentOrientationService(context, intent);
    }

    @Override
    protected String getServiceName() {
        return "Orientation";
    }

    /**
     * Each status from the base class becomes an orientation alert through
     * LocationTrackingUtil.alertOrientation.
     */
    @Override
    protected void insertLogSystem(String status) {
        LocationTrackingUtil.alertOrientation(context, status);
    }

    @Override
    protected void notifyException(Throwable e) {
        LocationTrackingUtil.showNetworkError(context, e);
    }

    @Override
    protected String getIconTempFileName() {
        return "AutoLocationOrientation";
    }
}
