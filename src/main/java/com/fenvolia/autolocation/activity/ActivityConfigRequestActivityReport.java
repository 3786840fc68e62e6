/*
 * Configuration screen for the activity report request. ReportConfigActivity does the shared work,
 * and this class supplies the IntentRequestActivityReport factories, the settings layout and a
 * lookup of the period field.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentRequestActivityReport;

import config.ReportConfigActivity;

public class ActivityConfigRequestActivityReport extends ReportConfigActivity {
    EditTextPreference periodPreference;

    @Override
    protected IntentRequestActivityReport instantiateTaskerIntent() {
        return new IntentRequestActivityReport(this);
    }

    @Override
    protected IntentRequestActivityReport instantiateTaskerIntent(Intent intent) {
        return new IntentRequestActivityReport(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the key_period entry in pref_requestactivityreport to be an
        // EditTextPreference, or onCreate throws ClassCastException.
        periodPreference = (EditTextPreference) findPreference(getString(R.string.key_period));
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_requestactivityreport;
    }
}
