/*
 * Configures the mock location background service action by filling in the hooks of
 * ActivityConfigBackgroundServiceBase. It sets how the plugin intent is built, either fresh or
 * from a received Intent, which settings layout to show, and the service and icon names. Status
 * logs and errors both go to LocationTrackingUtil. Licensing is decided by isLite and
 * isLiteWithCheck.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentMockLocation;
import com.fenvolia.common.billing.LicenseChecker;
import com.fenvolia.common.tasker.ActivityConfigBackgroundServiceBase;

import app.functional.ArgRunnable;

import app.location.LocationTrackingUtil;

public class ActivityConfigMockLocation extends ActivityConfigBackgroundServiceBase<IntentMockLocation> {
    @Override
    protected IntentMockLocation instantiateTaskerIntent() {
        return new IntentMockLocation(this);
    }

    @Override
    protected IntentMockLocation instantiateTaskerIntent(Intent intent) {
        return new IntentMockLocation(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int isSynchronous(IntentMockLocation taskerIntent) {
        return -1000;
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_mocklocation;
    }

    @Override
    protected String getServiceName() {
        return "Mock Locations Service";
    }

    /**
     * Each status string from the base class is handed to LocationTrackingUtil.alertMockLocation.
     */
    @Override
    protected void insertLogSystem(String status) {
        LocationTrackingUtil.alertMockLocation(context, status);
    }

    @Override
    protected boolean isLite() {
        return LocationTrackingUtil.hasLicense(this);
    }

    /**
     * When isLite() returns true, the callback's argument comes from LicenseChecker using
     * getPublicKey(). Otherwise the callback runs at once with false and no license check is made.
     */
    @Override
    public void isLiteWithCheck(ArgRunnable functionOneArg) {
        if (isLite())
            LicenseChecker.check(this, getPublicKey(), functionOneArg);
        else
            functionOneArg.run(false);
    }

    @Override
    protected void notifyException(Throwable e) {
        LocationTrackingUtil.showNetworkError(context, e);
    }

    @Override
    protected boolean offerTrial() {
        return true;
    }

    @Override
    protected String getIconTempFileName() {
        return "ALMockLocations";
    }

    @Override
    protected String getSeparateFullVersionPackageName() {
        return "com.example.autolocation.unlock";
    }
}
