/*
 * Adapts BackgroundServiceBase by supplying a FireIntentFactory built on the given context and
 * sending exceptions to LocationTrackingUtil.showNetworkError.
 */
package com.fenvolia.autolocation.service;

import android.content.Context;

import com.fenvolia.common.tasker.BackgroundServiceBase;

import factory.FireIntentFactory;

import app.location.LocationTrackingUtil;

public class ServiceMockLocations extends BackgroundServiceBase {
    @Override
    protected FireIntentFactory getIntentFactory(Context context) {
        return new FireIntentFactory(context);
    }

    @Override
    protected void notifyException(Exception e) {
        LocationTrackingUtil.showNetworkError(context, e);
    }
}
