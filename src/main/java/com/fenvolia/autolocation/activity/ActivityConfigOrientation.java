/*
 * Lets the user set the maximum and minimum heading for the orientation action, either by typing
 * them or by taking a reading from the compass screen. onCreate looks up the three preferences and
 * attaches their listeners. A click on the compass entry starts ActivityCompass for a result, and
 * onActivityResult copies that result into the two text fields. Both instantiateTaskerIntent
 * overloads build an IntentOrientation from the shared context, and the second one also reads a
 * received Intent.
 */
package com.fenvolia.autolocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentOrientation;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import config.PluginConfigActivity;

import compass.HeadingResult;

import app.location.LocationTrackingUtil;

/**
 * Configuration screen for the orientation action. The heading range can be typed in directly
 * or filled in from the compass screen.
 */
public class ActivityConfigOrientation extends PluginConfigActivity {
    /**
     * Bound to the key_azimuth setting. A compass result writes its heading here.
     */
    EditTextPreference maxHeadingPreference;
    /**
     * Bound to the key_accuracy setting. A compass result writes its accuracy here, not a second
     * heading.
     */
    EditTextPreference minHeadingPreference;
    Preference compassPreference;

    /**
     * Casts to IntentOrientation, so the plugin intent passed in must be that type or a
     * ClassCastException is thrown.
     */
    @Override
    protected boolean isResultValid(IntentTaskerPlugin taskerIntent) {
        return isOrientationResultValid((IntentOrientation) taskerIntent);
    }

    @Override
    protected void notifyException(Throwable e) {
        LocationTrackingUtil.showNetworkError(context, e);
    }

    @Override
    protected IntentOrientation instantiateTaskerIntent() {
        return new IntentOrientation(context);
    }

    /**
     * Only the result code is tested, so any RESULT_OK result that arrives here is read as a
     * HeadingResult. Both ints are stored as decimal text: a heading of 270 and an accuracy of 15
     * become "270" and "15", and setText saves them to the fields' settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            HeadingResult headingResult = new HeadingResult(data);
            maxHeadingPreference.setText(Integer.toString(headingResult.getHeading()));
            minHeadingPreference.setText(Integer.toString(headingResult.getAccuracy()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxHeadingPreference = (EditTextPreference) findPreference(getString(R.string.key_azimuth));
        minHeadingPreference = (EditTextPreference) findPreference(getString(R.string.key_accuracy));
        compassPreference = findPreference(getString(R.string.key_compass));
        // The change listeners accept any text. Nothing checks that either heading is numeric.
        maxHeadingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        minHeadingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String s = (String) o;
                return true;
            }
        });
        // Returning true marks the click as handled. The edit dialog still opens, because the
        // framework shows it before it calls this listener.
        maxHeadingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        minHeadingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                 return true;
            }
        });
        // The compass reading comes back through onActivityResult, which writes it into the
        // max and min fields.
        compassPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, ActivityCompass.class);
                startActivityForResult(intent, 1213);
                return true;
            }
        });

    }

    @Override
    protected IntentOrientation instantiateTaskerIntent(Intent intent) {
        return new IntentOrientation(context, intent);
    }

    /**
     * Every result is accepted, so empty min or max values still pass.
     */
    protected boolean isOrientationResultValid(IntentOrientation taskerIntent) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_orientation;
    }
}
