/*
 * Adapts ServiceLongRunningTaskerAction by supplying a FireIntentFactory built on the given
 * context and sending any exception to LocationTrackingUtil.showNetworkError.
 */
package com.fenvolia.autolocation.service;

import android.content.Context;

import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;

import factory.FireIntentFactory;

import app.location.LocationTrackingUtil;

public class ServiceLongRunningTaskerActionAutoLocation extends ServiceLongRunningTaskerAction {
    @Override
    protected FireIntentFactory getIntentFactory(Context context) {
        return new FireIntentFactory(context);
    }

    @Override
    protected void notifyException(Exception e) {
        LocationTrackingUtil.showNetworkError(context, e);
    }
}
