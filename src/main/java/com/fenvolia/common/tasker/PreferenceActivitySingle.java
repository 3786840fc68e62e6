package com.fenvolia.common.tasker;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A screen of one preference hierarchy, loaded from getLayoutId(), optionally kept in its own
 * SharedPreferences file.
 */
public abstract class PreferenceActivitySingle extends PreferenceActivity {
    protected Context context;

    protected abstract int getLayoutId();

    protected String getSharedPreferencesName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getSharedPreferencesName() != null) {
            getPreferenceManager().setSharedPreferencesName(getSharedPreferencesName());
        }
        addPreferencesFromResource(getLayoutId());
    }
}
