package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentActivityReported;

import config.PluginConfigActivity;

import app.location.DetectedActivities;

/**
 * Config screen for the activity-reported plugin. It binds fourteen preferences from the layout
 * below.
 */
public class ActivityConfigActivityReported extends PluginConfigActivity{
    CheckBoxPreference titlePref;
    CheckBoxPreference iconPref;
    CheckBoxPreference vibratePref;
    CheckBoxPreference priorityPref;
    CheckBoxPreference repeatPref;
    EditTextPreference messagePref;
    CheckBoxPreference statusPref;
    CheckBoxPreference ringPref;
    CheckBoxPreference wakePref;
    CheckBoxPreference notificationPref;
    CheckBoxPreference soundPref;
    CheckBoxPreference silentPref;
    CheckBoxPreference badgePref;
    CheckBoxPreference enabledPref;
    @Override
    protected Class getLastUpdateClass() {
        // DetectedActivities is the type reported as this plugin's last update.
        return DetectedActivities.class;
    }
    @Override
    protected IntentActivityReported instantiateTaskerIntent() {
        // Builds a fresh intent. The overload below wraps an existing intent instead.
        return new IntentActivityReported(this);
    }
    @Override
    protected IntentActivityReported instantiateTaskerIntent(Intent intent) {
        return new IntentActivityReported(this, intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.pref_activityreported;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups follow super.onCreate. findPreference only finds preferences already added.
        super.onCreate(savedInstanceState);
        // Each key comes from a string resource. The preference under it must be of the cast type,
        // or the cast throws.
        this.enabledPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_enabled));
        this.soundPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_sound));
        this.vibratePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_vibrate));
        this.notificationPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_notification));
        this.repeatPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_repeat));
        this.silentPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_silent));
        this.wakePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_wake));
        this.messagePref = (EditTextPreference) findPreference(getString(R.string.key_activity_min_confidence));
        this.priorityPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_priority));
        this.titlePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_title));
        this.iconPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_icon));
        this.ringPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ring));
        this.statusPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_status));
        this.badgePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_badge));
    }
}
