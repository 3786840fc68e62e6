package com.fenvolia.autolocation.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

import app.location.ActivityProfileUpdate;
import app.location.DetectedActivities;

/**
 * Receives the activity updates the activity monitor asked for and makes each the last activity
 * update.
 */
public class ServiceActivityReporting extends IntentService {
    public ServiceActivityReporting() {
        super(ServiceActivityReporting.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result == null) return;
        ActivityProfileUpdate.update(this, new DetectedActivities(this, result));
    }
}
