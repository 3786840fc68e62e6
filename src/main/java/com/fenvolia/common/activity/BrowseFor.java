package com.fenvolia.common.activity;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.PreferenceActivitySingle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fills a preference of a config screen with something the user picks: subscribe() runs the pick,
 * deliverResult puts its text in the preference and hands it on.
 */
public abstract class BrowseFor {
    protected final PreferenceActivitySingle context;
    protected final int requestCode;
    protected final EditTextPreference preference;

    public BrowseFor(PreferenceActivitySingle context, int requestCode, EditTextPreference preference) {
        this.context = context;
        this.requestCode = requestCode;
        this.preference = preference;
    }

    public abstract void subscribe();

    public abstract String getTitle();

    public String getHint() {
        return null;
    }

    public String getHelpText() {
        return null;
    }

    public abstract String getFallback();

    public abstract String getDescription();

    /**
     * A pick that ends after its screen was closed is dropped.
     */
    public boolean shouldCancel() {
        return context.isFinishing();
    }

    protected void deliverResult(String result, Function1<String, Unit> onDelivered) {
        if (shouldCancel()) {
            return;
        }
        if (preference != null) {
            Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
            if (listener == null || listener.onPreferenceChange(preference, result)) {
                preference.setText(result);
            }
        }
        onDelivered.invoke(result);
    }
}
