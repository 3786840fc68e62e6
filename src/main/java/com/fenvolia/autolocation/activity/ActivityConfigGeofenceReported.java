/*
 * Configuration screen for a geofence-report plugin, with GeofenceRecord as its last-update class,
 * IntentGeofenceReported as its intent and pref_geofencereported as its layout. onCreate loads
 * every stored geofence into the list preference, showing names and storing ids, and links the
 * three preferences. A typed name disables the list and enables the regex checkbox, while an empty
 * name enables the list and disables and clears the checkbox. updateEnabledState applies that rule
 * once on start and again on every name change. The remaining listeners accept each change and
 * click without acting.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceList;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.autolocation.intent.IntentGeofenceReported;

import java.util.List;

import config.PluginConfigActivity;

import utils.CollectionUtils;

public class ActivityConfigGeofenceReported extends PluginConfigActivity{
    EditTextPreference geofenceNamePref;
    ListPreference geofenceListPref;
    CheckBoxPreference useRegexPref;
    @Override
    protected Class getLastUpdateClass() {
        return GeofenceRecord.class;
    }
    @Override
    protected IntentGeofenceReported instantiateTaskerIntent() {
        return new IntentGeofenceReported(this);
    }

    @Override
    protected IntentGeofenceReported instantiateTaskerIntent(Intent intent) {
        return new IntentGeofenceReported(this, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_geofencereported;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geofenceNamePref = (EditTextPreference) findPreference(getString(R.string.key_geofence_name_typed));
        useRegexPref = (CheckBoxPreference) findPreference(getString(R.string.key_geofence_use_regex));
        geofenceListPref = (ListPreference) findPreference(getString(R.string.key_geofence_name_list));
        // Records are read once per onCreate, so geofences added later appear only when the screen
        // is created again.
        GeofenceDatabase geofenceDatabase = GeofenceDatabase.getInstance(this.context);
        GeofenceList geofenceList = geofenceDatabase.getAllByName();
        // Names and ids come from two passes over the same list, so index i in both arrays belongs
        // to the same record. ListPreference pairs entries with entry values by that index.
        List<String> names = CollectionUtils.map(geofenceList, new CollectionUtils.Mapper<GeofenceRecord, String>() {
            @Override
            public String run(GeofenceRecord geofenceRecord) {
                return geofenceRecord.getName();
            }
        });
        List<String> ids = CollectionUtils.map(geofenceList, new CollectionUtils.Mapper<GeofenceRecord, String>() {
            @Override
            public String run(GeofenceRecord geofenceRecord) {
                return geofenceRecord.getId();
            }
        });
        // With no stored geofences both arrays are empty and the list offers no choices.
        String[] entries = names.toArray(new String[names.size()]);
        String[] entryValues = ids.toArray(new String[ids.size()]);
        geofenceListPref.setEntryValues(entryValues);
        geofenceListPref.setEntries(entries);
        geofenceListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Returning true accepts the chosen id as the stored value.
                String geofenceId = (String) o;
                return true;
            }
        });
        geofenceListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        geofenceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String geofenceName = (String) o;
                // Runs with the new text before it is stored, so the enabled states follow the
                // typed name at once.
                updateEnabledState(geofenceName);
                return true;
            }
        });
        useRegexPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Boolean useRegex = (Boolean) o;
                return true;
            }
        });
        geofenceNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        useRegexPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // Sets the initial states from the saved name. getText returns null when nothing is saved,
        // which counts as no name.
        updateEnabledState(geofenceNamePref.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void updateEnabledState(String geofenceName) {
        // For example "Home" gives list disabled and regex enabled, while null or "" gives list
        // enabled and regex disabled. A name of only spaces counts as provided.
        boolean isNameProvided = geofenceName != null && !geofenceName.equals("");
        geofenceListPref.setEnabled(!isNameProvided);
        useRegexPref.setEnabled(isNameProvided);
        // Clearing the box means the regex flag never stays set while no name is given.
        if(!isNameProvided) useRegexPref.setChecked(false);
    }
}
