package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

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
        return 2131492913;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups follow super.onCreate. findPreference only finds preferences already added.
        super.onCreate(savedInstanceState);
        // Each key comes from a string resource. The preference under it must be of the cast type,
        // or the cast throws.
        this.enabledPref = (CheckBoxPreference) findPreference(getString(2131755218));
        this.soundPref = (CheckBoxPreference) findPreference(getString(2131755145));
        this.vibratePref = (CheckBoxPreference) findPreference(getString(2131755200));
        this.notificationPref = (CheckBoxPreference) findPreference(getString(2131755124));
        this.repeatPref = (CheckBoxPreference) findPreference(getString(2131755209));
        this.silentPref = (CheckBoxPreference) findPreference(getString(2131755212));
        this.wakePref = (CheckBoxPreference) findPreference(getString(2131755142));
        this.messagePref = (EditTextPreference) findPreference(getString(2131755174));
        this.priorityPref = (CheckBoxPreference) findPreference(getString(2131755219));
        this.titlePref = (CheckBoxPreference) findPreference(getString(2131755146));
        this.iconPref = (CheckBoxPreference) findPreference(getString(2131755201));
        this.ringPref = (CheckBoxPreference) findPreference(getString(2131755125));
        this.statusPref = (CheckBoxPreference) findPreference(getString(2131755210));
        this.badgePref = (CheckBoxPreference) findPreference(getString(2131755213));
    }
}
