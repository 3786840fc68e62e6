/*
 * Event variant of the activity-report screen. It keeps the parent's preference lookups but builds
 * IntentActivityReportedEvent intents and loads pref_activityreported_event, which must define
 * every key the parent's onCreate casts.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentActivityReportedEvent;

public class ActivityConfigActivityReportedEvent extends ActivityConfigActivityReported {

    @Override
    protected IntentActivityReportedEvent instantiateTaskerIntent() {
        return new IntentActivityReportedEvent(this);
    }

    @Override
    protected IntentActivityReportedEvent instantiateTaskerIntent(Intent intent) {
        return new IntentActivityReportedEvent(this, intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.pref_activityreported_event;
    }
}
