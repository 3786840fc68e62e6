/*
 * Configuration screen for an activity-report plugin built on PluginConfigActivity. It supplies
 * DetectedActivities as the last-update class, IntentActivityReported as the plugin intent and
 * pref_activityreported as the layout. onCreate only looks up the fourteen preferences by their
 * string keys and stores them, attaching no listeners.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentActivityReported;

import config.PluginConfigActivity;

import app.location.DetectedActivities;

public class ActivityConfigActivityReported extends PluginConfigActivity{
    /**
     * Filled in onCreate. A key missing from the layout leaves its field null, since
     * findPreference then returns null.
     */
    CheckBoxPreference ignoreOnFootPref;
    CheckBoxPreference ignoreStayingStillPref;
    CheckBoxPreference onFootPref;
    CheckBoxPreference ignoreVehiclePref;
    CheckBoxPreference onBicyclePref;
    EditTextPreference minConfidencePref;
    CheckBoxPreference ignoreTiltingPref;
    CheckBoxPreference ignoreOnBicyclePref;
    CheckBoxPreference unknownActivityPref;
    CheckBoxPreference stayingStillPref;
    CheckBoxPreference inVehiclePref;
    CheckBoxPreference tiltingPref;
    CheckBoxPreference ignoreUnknownPref;
    CheckBoxPreference eventBehaviorPref;
    @Override
    protected Class getLastUpdateClass() {
        // The type handed to the base class as this plugin's last-update class.
        return DetectedActivities.class;
    }
    @Override
    protected IntentActivityReported instantiateTaskerIntent() {
        // Builds a new plugin intent. The overload below wraps an Intent handed to the screen
        // instead, and the Event subclass overrides both.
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
        // The lookups below need the preference hierarchy, so they come after super.onCreate.
        super.onCreate(savedInstanceState);
        this.eventBehaviorPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_event_behavior));
        this.inVehiclePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_in_vehicle));
        this.onFootPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_on_foot));
        this.stayingStillPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_staying_still));
        this.onBicyclePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_on_bicycle));
        this.tiltingPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_tilting));
        this.unknownActivityPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_unknown));
        // The only text field here. Each cast throws ClassCastException if the layout declares a
        // different preference type for that key.
        this.minConfidencePref = (EditTextPreference) findPreference(getString(R.string.key_activity_min_confidence));
        this.ignoreVehiclePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_vehicle));
        this.ignoreOnFootPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_on_foot));
        this.ignoreStayingStillPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_staying_still));
        this.ignoreOnBicyclePref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_on_bicycle));
        this.ignoreTiltingPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_tilting));
        this.ignoreUnknownPref = (CheckBoxPreference) findPreference(getString(R.string.key_activity_ignore_unknown));
    }
}
