package config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.BroadcastReceiverQuery;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.ArrayList;
import java.util.Map;

/**
 * The config screen Tasker opens for a plug-in. The preferences show the settings of the bundle
 * Tasker passes (its keys are the preference keys); leaving the screen saves: the bundle, the
 * blurb, the variables the plug-in returns and, for an action Tasker waits for, its timeout go back
 * to Tasker.
 */
public abstract class PluginConfigActivity extends PreferenceActivitySingle {
    /** Tasker: the variables a plug-in sets, as "%name\nlabel\ndescription". */
    public static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    /** Tasker: how long (ms) Tasker waits for the action to finish. */
    public static final String EXTRA_REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
    private static final String PREFERENCES_NAME = "tasker_plugin_config";

    protected IntentTaskerPlugin taskerIntent;

    protected abstract IntentTaskerPlugin instantiateTaskerIntent();

    protected abstract IntentTaskerPlugin instantiateTaskerIntent(Intent intent);

    /**
     * The class whose @TaskerVariable getters the plug-in returns.
     */
    protected Class getLastUpdateClass() {
        return null;
    }

    protected boolean isVariablesMultiple() {
        return false;
    }

    protected String getVarNamePrefix() {
        return taskerIntent.getVariablePrefix();
    }

    protected boolean isResultValid(IntentTaskerPlugin taskerIntent) {
        return true;
    }

    /**
     * Milliseconds Tasker should wait for the action; 0 or less: Tasker doesn't wait.
     */
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        return 0;
    }

    protected void fillManualVarNames(IntentTaskerPlugin intentTaskerPlugin, ArrayList manualVarNames) {
        manualVarNames.addAll(BroadcastReceiverQuery.getTaskerVariableClasses(this, getVarNamePrefix(), getLastUpdateClass(), isVariablesMultiple()));
    }

    protected void notifyException(Throwable e) {
        Util.handleException(this, e);
    }

    @Override
    protected String getSharedPreferencesName() {
        return PREFERENCES_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the screens build their plug-in with context
        context = this;
        Intent intent = getIntent();
        taskerIntent = intent != null && intent.hasExtra(IntentTaskerPlugin.EXTRA_BUNDLE) ? instantiateTaskerIntent(intent) : instantiateTaskerIntent();
        // the preferences start from the plug-in's settings; XML defaults fill in the rest
        Bundle settings = taskerIntent.getTaskerBundle();
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit().clear();
        for (String key : taskerIntent.getStringKeys()) {
            if (settings.get(key) != null) editor.putString(key, settings.get(key).toString());
        }
        for (String key : taskerIntent.getBooleanKeys()) {
            if (settings.get(key) != null) editor.putBoolean(key, Boolean.parseBoolean(settings.get(key).toString()));
        }
        editor.commit();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        saveResult();
        super.finish();
    }

    private void saveResult() {
        try {
            Map<String, ?> preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getAll();
            Bundle settings = new Bundle();
            for (String key : taskerIntent.getStringKeys()) {
                if (preferences.get(key) != null) settings.putString(key, preferences.get(key).toString());
            }
            for (String key : taskerIntent.getBooleanKeys()) {
                if (preferences.get(key) != null) settings.putBoolean(key, Boolean.parseBoolean(preferences.get(key).toString()));
            }
            settings.putString(IntentTaskerPlugin.KEY_INSTANCE_ID, taskerIntent.getPluginInstanceID());
            IntentTaskerPlugin plugin = instantiateTaskerIntent(new Intent().putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, settings));
            if (!isResultValid(plugin)) return;
            plugin.setExtraStringBlurb();
            Intent result = new Intent();
            result.putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, plugin.getTaskerBundle());
            result.putExtra(IntentTaskerPlugin.EXTRA_BLURB, plugin.getExtraStringBlurb());
            ArrayList manualVarNames = new ArrayList();
            fillManualVarNames(plugin, manualVarNames);
            if (!manualVarNames.isEmpty()) {
                String[] relevantVariables = new String[manualVarNames.size()];
                for (int i = 0; i < relevantVariables.length; i++) relevantVariables[i] = manualVarNames.get(i).toString();
                result.putExtra(EXTRA_RELEVANT_VARIABLES, relevantVariables);
            }
            int timeout = isSynchronous(plugin);
            if (timeout > 0) result.putExtra(EXTRA_REQUESTED_TIMEOUT, timeout);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            notifyException(e);
        }
    }
}
