/*
 * Configuration screen for a location-report plugin, with LocationReport as its last-update class,
 * IntentLocationReported as its intent and pref_locationreported as its layout. Its manual Tasker
 * variable list gets one entry, alreportname. The report name field accepts any change or click
 * without acting on it.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentLocationReported;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.TaskerVariableClass;

import java.util.ArrayList;

import config.PluginConfigActivity;

import app.location.LocationReport;

public class ActivityConfigLocationReported extends PluginConfigActivity{
    EditTextPreference reportNamePref;
    @Override
    protected Class getLastUpdateClass() {
        return LocationReport.class;
    }

    protected void addReportNameVar(IntentLocationReported taskerIntent, ArrayList manualVarNames) {
        // Adds the same fixed name whatever the intent holds. Each call appends another entry,
        // since ArrayList keeps duplicates.
        manualVarNames.add(new TaskerVariableClass("alreportname"));
    }
    @Override
    protected void fillManualVarNames(IntentTaskerPlugin taskerIntent, ArrayList manualVarNames) {
        // Unlike the info-lookup screen, this override does not call super.fillManualVarNames, so
        // the base class's own entries are not added here.
        addReportNameVar((IntentLocationReported) taskerIntent, manualVarNames);
    }

    @Override
    protected IntentLocationReported instantiateTaskerIntent() {
        return new IntentLocationReported(this);
    }

    @Override
    protected IntentLocationReported instantiateTaskerIntent(Intent intent) {
        return new IntentLocationReported(this, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_locationreported;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportNamePref = (EditTextPreference) findPreference(getString(R.string.key_location_report_name));
        reportNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The new text is cast to String and accepted, so an empty report name is stored
                // as well.
                String updateName = (String) o;
                return true;
            }
        });
        reportNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }
}
