/*
 * Replaces a Preference's click listener with one that calls a list of listeners in order. The
 * list starts with the listener the preference already had, followed by the one passed in. Each
 * click is reported as handled.
 */
package com.fenvolia.common;

import android.preference.Preference;

import java.util.ArrayList;

public class PreferenceClickChain {
    private ArrayList listeners = new ArrayList<Preference.OnPreferenceClickListener>();
    private android.preference.Preference preference;

    public static PreferenceClickChain create(Preference preference, Preference.OnPreferenceClickListener listener) {
        return new PreferenceClickChain(preference, listener);
    }

    public PreferenceClickChain(Preference preference, Preference.OnPreferenceClickListener existingListener) {
        // The prior listener must be read before setPreference installs the chain's own listener.
        // Read afterwards, the chain would add itself and recurse on every click.
        addListener(preference.getOnPreferenceClickListener());
        addListener(existingListener);
        setPreference(preference);
    }

    public void setPreference(android.preference.Preference preference) {
        this.preference = preference;
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference p) {
                return dispatchClick(p);
            }
        });
    }

    public android.preference.Preference getPreference() {
        return preference;
    }

    private boolean dispatchClick(android.preference.Preference preference) {
        // Each listener gets the stored preference rather than the argument. Elements are cast
        // when a click arrives, so a list set through setListeners must hold only click listeners.
        for (Object listener : getListeners()) {
            if (listener != null)
                ((Preference.OnPreferenceClickListener) listener).onPreferenceClick(getPreference());
        }
        // Returning true tells the framework the click was handled, whatever the listeners
        // returned.
        return true;
    }

    public void addListener(Preference.OnPreferenceClickListener listener) {
        if (listener == null) return;
        this.listeners.add(listener);
    }

    public ArrayList getListeners() {
        return listeners;
    }

    public void setListeners(ArrayList listeners) {
        this.listeners = listeners;
    }
}
