package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentGetInfo;
import com.fenvolia.common.tasker.BroadcastReceiverQuery;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.ArrayList;

import config.PluginConfigActivity;

import maps.places.LocationLookup;

/**
 * Config screen for the get-info plugin. It binds eleven text preferences and lists variables per
 * fetcher.
 */
public class ActivityConfigGetInfo extends PluginConfigActivity{
    EditTextPreference infoNamePref;
    EditTextPreference infoValuePref;
    EditTextPreference infoTypePref;
    EditTextPreference infoStatePref;
    EditTextPreference infoNetworkPref;
    EditTextPreference infoBatteryPref;
    EditTextPreference infoWifiPref;
    EditTextPreference infoTimeoutPref;
    EditTextPreference infoExtraPref;
    EditTextPreference infoTextPref;
    EditTextPreference infoFilterPref;

    /**
     * Goes through addManualVarNames, so subclasses can override it with the typed intent.
     */
    @Override
    protected void fillManualVarNames(IntentTaskerPlugin taskerIntent, ArrayList manualVarNames) {
        addManualVarNames((IntentGetInfo) taskerIntent, manualVarNames);
    }

    /**
     * The int returned comes from getSyncIntervalMs. Subclasses change it by overriding that
     * method.
     */
    @Override
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        return getSyncIntervalMs((IntentGetInfo) taskerIntent);
    }

    /**
     * 60000, in the milliseconds the name gives, is one minute.
     */
    protected int getSyncIntervalMs(IntentGetInfo taskerIntent) {
        return 60000;
    }

    /**
     * The inherited names come first, then each fetcher's variables in fetcher order. addAll keeps
     * duplicates across fetchers. With no fetchers, only the inherited names remain.
     */
    protected void addManualVarNames(IntentGetInfo taskerIntent, ArrayList manualVarNames) {
        super.fillManualVarNames(taskerIntent, manualVarNames);
        for (LocationLookup fetcher:taskerIntent.getFetchers()){
            // Every variable is listed under the prefix "al".
            manualVarNames.addAll(BroadcastReceiverQuery.getTaskerVariableClasses(context, "al", fetcher, true));
        }
    }

    @Override
    protected IntentGetInfo instantiateTaskerIntent() {
        return new IntentGetInfo(this);
    }

    @Override
    protected IntentGetInfo instantiateTaskerIntent(Intent intent) {
        return new IntentGetInfo(this, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_getinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups follow super.onCreate, because findPreference only finds preferences already
        // added. Each key must name an EditTextPreference, or the cast throws.
        super.onCreate(savedInstanceState);
        infoNamePref = (EditTextPreference) findPreference(getString(R.string.key_info_name));
        infoValuePref = (EditTextPreference) findPreference(getString(R.string.key_info_value));
        infoTypePref = (EditTextPreference) findPreference(getString(R.string.key_info_type));
        infoStatePref = (EditTextPreference) findPreference(getString(R.string.key_info_state));
        infoNetworkPref = (EditTextPreference) findPreference(getString(R.string.key_info_network));
        infoBatteryPref = (EditTextPreference) findPreference(getString(R.string.key_info_battery));
        infoWifiPref = (EditTextPreference) findPreference(getString(R.string.key_info_wifi));
        infoTimeoutPref = (EditTextPreference) findPreference(getString(R.string.key_info_timeout));
        infoTextPref = (EditTextPreference) findPreference(getString(R.string.key_info_text));
        infoFilterPref = (EditTextPreference) findPreference(getString(R.string.key_info_filter));
        infoExtraPref = (EditTextPreference) findPreference(getString(R.string.key_info_extra));
        // Every change listener returns true, so each edit is accepted and stored as typed.
        // EditTextPreference delivers the value as a String.
        infoTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String infoText = (String) o;
                return true;
            }
        });
        infoFilterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String infoFilter = (String) o;
                return true;
            }
        });
        // Every click listener returns true, which marks the click as handled.
        infoTextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoExtraPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String extras = (String) o;
                return true;
            }
        });
        infoExtraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // The wifi and timeout values also arrive as text. Nothing here checks their format.
        infoWifiPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String fineWifiOnly = (String) o;
                return true;
            }
        });
        infoTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String timeout = (String) o;
                return true;
            }
        });
        infoWifiPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoTimeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // The remaining fields follow the same accept-everything pattern as those above.
        infoNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String name = (String) o;
                return true;
            }
        });
        infoValuePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        infoTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        infoStatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        infoNetworkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        infoBatteryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        infoNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoValuePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoStatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoNetworkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        infoBatteryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }
}
