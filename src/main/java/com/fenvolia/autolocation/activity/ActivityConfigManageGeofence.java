package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.autolocation.intent.IntentManageGeofence;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import app.functional.ArgRunnable;

import app.location.BalancedLocationRequest;

import config.PluginConfigActivity;

import dialogs.MessageDialogs;
import dialogs.TaskerReturnsNotice;

/**
 * Tasker plugin configuration screen for managing a geofence. The latitude, longitude and radius
 * fields can be edited only when the action is "0". Empty coordinate fields are prefilled
 * from a stored geofence with the same name, or else from the last received device location.
 */
public class ActivityConfigManageGeofence extends PluginConfigActivity {
    EditTextPreference namePreference;
    ListPreference actionPreference;
    EditTextPreference radiusPreference;
    EditTextPreference latitudePreference;
    EditTextPreference longitudePreference;
    /**
     * Set asynchronously by the location request started in onCreate. It stays null until a fix
     * arrives, and until then only a stored geofence can prefill the coordinates.
     */
    private Location lastLocation;

    @Override
    protected boolean isVariablesMultiple() {
        return true;
    }

    @Override
    protected Class getLastUpdateClass() {
        return GeofenceRecord.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "al";
    }

    /**
     * Only the exact string "0" enables the three fields. Null or any other action disables them.
     * The null check must come first because equals is called on action.
     */
    private void setCoordinateFieldsEnabled(String action) {
        final boolean enabled = action != null && action.equals("0");
        latitudePreference.setEnabled(enabled);
        longitudePreference.setEnabled(enabled);
        radiusPreference.setEnabled(enabled);
    }

    /**
     * Shows a warning but never blocks the edit. Every caller ignores the result and its listener
     * returns true, so the typed text is still saved. Values starting with % pass through
     * unchecked. After the warning, empty coordinate fields are refilled from the current name.
     */
    private boolean validateDecimal(EditTextPreference preference, String s) {
        // Tasker variables (starting with %) are accepted without validation
        if (!s.startsWith("%") && Util.parseDouble(s, null) == null) {
            MessageDialogs.show(context, "Warning", "Value must be a valid decimal value. May not work");
            fillCoordinateFields(namePreference.getText());
            return false;
        }
        return true;
    }

    @Override
    protected boolean isResultValid(IntentTaskerPlugin taskerIntent) {
        return isGeofenceResultValid((IntentManageGeofence) taskerIntent);
    }

    @Override
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        return getSynchronousTimeout((IntentManageGeofence) taskerIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TaskerReturnsNotice(context, "manageGeofencesReturnsStuff", "This action will return information about your geofences. Access that information in the Tasker action by pressing the Tasker Tag icon to see what variables are available.").show();
        // The received location is used to prefill empty coordinate fields
        new BalancedLocationRequest(context, new ArgRunnable() {
            public void onLocation(Location location) {
                setLastLocation(ActivityConfigManageGeofence.this, location);
            }

            @Override
            public void run(Object o) {
                onLocation((Location) o);
            }
        });
        namePreference = (EditTextPreference) findPreference(getString(R.string.key_address));
        actionPreference = (ListPreference) findPreference(getString(R.string.key_geofence_type));
        latitudePreference = (EditTextPreference) findPreference(getString(R.string.key_latitude));
        longitudePreference = (EditTextPreference) findPreference(getString(R.string.key_longitude));
        radiusPreference = (EditTextPreference) findPreference(getString(R.string.key_radius));

        // Uses the new value s rather than getText(). Android calls the change listener before the
        // new value is stored, so getText() would still return the old name.
        namePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                fillCoordinateFields(s);
                return true;
            }
        });
        // The new action s is passed on for the same reason: getValue() still holds the old action
        // inside this callback. The fields are then refilled from the name already stored.
        actionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                updateDependentFields(ActivityConfigManageGeofence.this, s);
                fillCoordinateFields(namePreference.getText());
                return true;
            }
        });
        // Latitude, longitude and radius are only checked for a warning. Returning true keeps even
        // invalid text.
        latitudePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                validatePreferenceValue(ActivityConfigManageGeofence.this, latitudePreference, s);
                return true;
            }
        });
        longitudePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                validatePreferenceValue(ActivityConfigManageGeofence.this, longitudePreference, s);
                return true;
            }
        });
        radiusPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                validatePreferenceValue(ActivityConfigManageGeofence.this, radiusPreference, s);
                return true;
            }
        });
        namePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        actionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        latitudePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        longitudePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        radiusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });

        // Change listeners fire only on edits, so the enabled state must be set here from the
        // stored action when the screen opens.
        setCoordinateFieldsEnabled(actionPreference.getValue());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected IntentManageGeofence instantiateTaskerIntent() {
        return new IntentManageGeofence(this);
    }

    @Override
    protected IntentManageGeofence instantiateTaskerIntent(Intent intent) {
        return new IntentManageGeofence(this, intent);
    }

    /**
     * Every result is accepted. No field is checked before the result is returned.
     */
    protected boolean isGeofenceResultValid(IntentManageGeofence taskerIntent) {
        return true;
    }

    protected int getSynchronousTimeout(IntentManageGeofence taskerIntent) {
        return 10000;
    }

    /**
     * Does nothing for a null name, or when there is neither a matching stored geofence nor a
     * location fix. A stored geofence found by exact name takes priority over the device location.
     * Fields that already hold text are never overwritten.
     */
    public void fillCoordinateFields(String name) {
        if (name == null)
            return;
        GeofenceRecord record = GeofenceDatabase.getInstance(context).findOneByName(name);
        String lat = null, lon = null, radius = null;
        boolean fill = false;
        if (record != null) {
            lat = Double.toString(record.getLatitude());
            lon = Double.toString(record.getLongitude());
            // The radius is cast to int, so its fractional part is dropped, for example 150.9
            // becomes "150".
            radius = Integer.toString((int) record.getRadius());
            fill = true;
        } else if (lastLocation != null) {
            lat = Double.toString(lastLocation.getLatitude());
            lon = Double.toString(lastLocation.getLongitude());
            // A device location carries no radius, so a fixed 200 is filled in.
            radius = Integer.toString(200);
            fill = true;
        }
        // Only fields the user left empty are filled in
        if (fill) {
            if (latitudePreference.getText() == null || latitudePreference.getText().equals(""))
                latitudePreference.setText(lat);
            if (longitudePreference.getText() == null || longitudePreference.getText().equals(""))
                longitudePreference.setText(lon);
            if (radiusPreference.getText() == null || radiusPreference.getText().equals(""))
                radiusPreference.setText(radius);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_manageregion;
    }

    private static void updateDependentFields(ActivityConfigManageGeofence activity, String action) {
        activity.setCoordinateFieldsEnabled(action);
    }

    private static boolean validatePreferenceValue(ActivityConfigManageGeofence activity, EditTextPreference preference, String s) {
        return activity.validateDecimal(preference, s);
    }

    private static void setLastLocation(ActivityConfigManageGeofence activity, Location location) {
        activity.lastLocation = location;
    }
}
