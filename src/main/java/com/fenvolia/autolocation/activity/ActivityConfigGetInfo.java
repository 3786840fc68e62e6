/*
 * Configuration screen for an information-lookup plugin built on PluginConfigActivity, with
 * IntentGetInfo as its intent and pref_getinfo as its layout. When asked for manual Tasker
 * variables, it first adds the base class's own entries and then the variables of every location
 * fetcher the intent carries. When asked through isSynchronous, it answers 60000. onCreate looks
 * up eleven text preferences and gives each a change listener and a click listener. Every one of
 * those listeners returns true without acting on the value.
 */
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

public class ActivityConfigGetInfo extends PluginConfigActivity{
    /**
     * Each is set in onCreate. pref_getinfo must define every key as an EditTextPreference or the
     * cast throws, and a missing key leaves a null that fails when its listeners are attached.
     */
    EditTextPreference lookupNamePref;
    EditTextPreference searchQueryPref;
    EditTextPreference maxResultsPref;
    EditTextPreference latitudeAPref;
    EditTextPreference longitudeAPref;
    EditTextPreference latitudeBPref;
    EditTextPreference longitudeBPref;
    EditTextPreference poiRadiusPref;
    EditTextPreference extraTextPref;
    EditTextPreference poiKeywordPref;
    EditTextPreference mapImageCenterPref;

    @Override
    protected void fillManualVarNames(IntentTaskerPlugin taskerIntent, ArrayList manualVarNames) {
        // The cast relies on the intent being an IntentGetInfo, which both instantiateTaskerIntent
        // overloads here return.
        addManualVarNames((IntentGetInfo) taskerIntent, manualVarNames);
    }

    @Override
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        // Delegates to getSyncIntervalMs so a subclass can choose the value per intent through
        // that protected hook.
        return getSyncIntervalMs((IntentGetInfo) taskerIntent);
    }

    protected int getSyncIntervalMs(IntentGetInfo taskerIntent) {
        // Always 60000 ms, one minute, whatever the intent holds.
        return 60000;
    }

    protected void addManualVarNames(IntentGetInfo taskerIntent, ArrayList manualVarNames) {
        // super here reaches the base class's fillManualVarNames, not this class's override, so
        // there is no loop back into this method.
        super.fillManualVarNames(taskerIntent, manualVarNames);
        // getFetchers must not return null, or the loop throws. With no fetchers, only the base
        // entries are added.
        for (LocationLookup fetcher:taskerIntent.getFetchers()){
            // Variables from all fetchers are appended in order, and addAll keeps duplicates if
            // two fetchers yield the same names.
            manualVarNames.addAll(BroadcastReceiverQuery.getTaskerVariableClasses(context, "al", fetcher, true));
        }
    }

    @Override
    protected IntentGetInfo instantiateTaskerIntent() {
        // Builds a new IntentGetInfo. The overload below builds one from an incoming Intent.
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
        // Runs first so the preferences exist for the lookups below.
        super.onCreate(savedInstanceState);
        lookupNamePref = (EditTextPreference) findPreference(getString(R.string.key_info_lookup_name));
        searchQueryPref = (EditTextPreference) findPreference(getString(R.string.key_info_search_query));
        maxResultsPref = (EditTextPreference) findPreference(getString(R.string.key_info_max_results));
        latitudeAPref = (EditTextPreference) findPreference(getString(R.string.key_info_latitude_a));
        longitudeAPref = (EditTextPreference) findPreference(getString(R.string.key_info_longitude_a));
        latitudeBPref = (EditTextPreference) findPreference(getString(R.string.key_info_latitude_b));
        longitudeBPref = (EditTextPreference) findPreference(getString(R.string.key_info_longitude_b));
        poiRadiusPref = (EditTextPreference) findPreference(getString(R.string.key_info_poi_radius));
        poiKeywordPref = (EditTextPreference) findPreference(getString(R.string.key_info_poi_keyword));
        mapImageCenterPref = (EditTextPreference) findPreference(getString(R.string.key_info_map_image_center));
        extraTextPref = (EditTextPreference) findPreference(getString(R.string.key_info_extra));
        // Each change listener casts the new value to String and returns true, so whatever was
        // typed is accepted and stored unchanged.
        poiKeywordPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String poiKeyword = (String) o;
                return true;
            }
        });
        mapImageCenterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String mapImageCenter = (String) o;
                return true;
            }
        });
        // Each click listener returns true, reporting the click as handled, and does nothing else.
        poiKeywordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        mapImageCenterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // Extra text is stored exactly as typed, with no trimming.
        extraTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String extraText = (String) o;
                return true;
            }
        });
        extraTextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // These two values also arrive as text. Nothing here checks their format.
        longitudeBPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String longitudeB = (String) o;
                return true;
            }
        });
        // A radius typed as "500" is stored as the string "500". No number is parsed here.
        poiRadiusPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String poiRadius = (String) o;
                return true;
            }
        });
        longitudeBPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        poiRadiusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // The lookup name is accepted as given, including an empty string.
        lookupNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String name = (String) o;
                return true;
            }
        });
        searchQueryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        // Max results is accepted as text as well, so "0", "-3" or an empty string all pass this
        // listener.
        maxResultsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        // Coordinates are stored as the typed strings, for example "48.137". No range such as
        // -90..90 is enforced here.
        latitudeAPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        longitudeAPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        latitudeBPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String value = (String) o;
                return true;
            }
        });
        // The click listeners from here on match the ones above: they claim the click and change
        // nothing.
        lookupNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        searchQueryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        maxResultsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        latitudeAPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        longitudeAPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        latitudeBPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }
}
