/*
 * Configuration screen for the location report request, built on ReportConfigActivity. onCreate
 * looks up six settings fields (start date, period, tag, accuracy, path and summary) and attaches
 * change and click listeners to them. All of these listeners accept every value, and only the
 * accuracy one also rewrites its summary. The base class is told to use LocationReport as the last
 * update class with the variable prefix "al", and isSynchronous returns the fixed value from
 * getReportInterval.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentRequestLocationReport;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import config.ReportConfigActivity;

import app.location.LocationReport;

public class ActivityConfigRequestLocationReport extends ReportConfigActivity {
    /**
     * Package-visible fields, each assigned once in onCreate. They stay null until onCreate runs.
     */
    EditTextPreference startPreference;
    EditTextPreference periodPreference;
    EditTextPreference summaryPreference;
    EditTextPreference tagPreference;
    ListPreference accuracyPreference;
    EditTextPreference pathPreference;

    /**
     * Uses LocationReport where ActivityConfigManageGeofence uses GeofenceRecord. Both screens
     * share the "al" variable prefix.
     */
    @Override
    protected Class getLastUpdateClass() {
        return LocationReport.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "al";
    }

    /**
     * The intent passed in must be an IntentRequestLocationReport for the cast to hold. The value
     * comes from getReportInterval, which ignores that intent, so every call returns 60000 unless
     * a subclass overrides it.
     */
    @Override
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        return getReportInterval((IntentRequestLocationReport) taskerIntent);
    }

    @Override
    protected IntentRequestLocationReport instantiateTaskerIntent() {
        return new IntentRequestLocationReport(this);
    }

    @Override
    protected IntentRequestLocationReport instantiateTaskerIntent(Intent intent) {
        return new IntentRequestLocationReport(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each cast must match the preference type declared for its key in
        // pref_requestlocationreport, or onCreate throws ClassCastException before any listener is
        // attached.
        startPreference = (EditTextPreference) findPreference(getString(R.string.key_startdate));
        periodPreference = (EditTextPreference) findPreference(getString(R.string.key_period));
        tagPreference = (EditTextPreference) findPreference(getString(R.string.key_tag));
        accuracyPreference = (ListPreference) findPreference(getString(R.string.key_report_accuracy));
        pathPreference = (EditTextPreference) findPreference(getString(R.string.key_path));
        // The listeners below need all six fields set, so every lookup must stay above them.
        summaryPreference = (EditTextPreference) findPreference(getString(R.string.key_summary));

        // These change listeners accept any text without checks. Only the accuracy listener does any
        // work.
        summaryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        // Returning true marks the click as handled. An EditTextPreference has already opened its
        // dialog before the framework calls this listener.
        summaryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        startPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        periodPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        tagPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        // Uses the new value o rather than getValue(), because the ListPreference stores the
        // choice only after this listener returns true. This listener does not run when the screen
        // opens, so it sets no summary for the stored value.
        accuracyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                preference.setSummary(LocationReport.getAccuracyDescription((String) o));
                return true;
            }
        });
        pathPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        startPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        periodPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        tagPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        accuracyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        pathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
    }

    /**
     * The intent argument is not read, so the result is always 60000 for this class.
     */
    protected int getReportInterval(IntentRequestLocationReport taskerIntent) {
        return 60000;
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_requestlocationreport;
    }
}
