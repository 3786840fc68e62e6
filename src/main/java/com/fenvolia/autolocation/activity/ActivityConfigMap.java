package com.fenvolia.autolocation.activity;

import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.intent.IntentMap;

import config.PluginConfigActivity;

/**
 * Config screen for the open-map action: the mode and the place (coordinates or a custom search).
 */
public class ActivityConfigMap extends PluginConfigActivity {
    @Override
    protected IntentMap instantiateTaskerIntent() {
        return new IntentMap(this);
    }

    @Override
    protected IntentMap instantiateTaskerIntent(Intent intent) {
        return new IntentMap(this, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_map;
    }
}
