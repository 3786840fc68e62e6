package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common8.LastReceivedUpdate;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One configured Tasker plug-in. Its settings live in the Locale/Tasker bundle under the keys the
 * subclass registers (string resources whose value is the key); the blurb is the text Tasker shows
 * for it. Subclasses are built by the config screen and, from the intent Tasker sends, by the
 * app's fire and query factories.
 */
public abstract class IntentTaskerPlugin {
    public static final String ACTION_REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String EXTRA_ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY";
    /** Tasker: bundle of the variables a plug-in returns, keyed "%name". */
    public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /** Tasker: the bundle keys (space separated) whose %variables Tasker replaces before firing. */
    public static final String KEY_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
    /** The plug-in class the bundle was saved for; the factories build it back from this. */
    public static final String KEY_PLUGIN = "com.fenvolia.common.tasker.PLUGIN";
    public static final String KEY_INSTANCE_ID = "com.fenvolia.common.tasker.INSTANCE_ID";

    protected Context context;
    private Bundle bundle;
    private String extraStringBlurb;
    private final ArrayList<String> stringKeys = new ArrayList<>();
    private final ArrayList<String> booleanKeys = new ArrayList<>();

    /**
     * A new plug-in: no settings but the defaults of fillDefaultValues.
     */
    public IntentTaskerPlugin(Context context) {
        init(context, new Bundle());
        ArrayList defaultValues = new ArrayList();
        fillDefaultValues(defaultValues);
        for (Object value : defaultValues) {
            DefaultValue defaultValue = (DefaultValue) value;
            if (!bundle.containsKey(defaultValue.key)) bundle.putString(defaultValue.key, defaultValue.value);
        }
    }

    /**
     * The plug-in Tasker (or the config screen) sends: settings from the intent's bundle.
     */
    public IntentTaskerPlugin(Context context, Intent intent) {
        Bundle extra = intent == null ? null : intent.getBundleExtra(EXTRA_BUNDLE);
        init(context, extra == null ? new Bundle() : new Bundle(extra));
        if (intent != null) extraStringBlurb = intent.getStringExtra(EXTRA_BLURB);
    }

    /**
     * The plug-in last kept with storeUri under this key; no settings when none was kept.
     */
    public IntentTaskerPlugin(Context context, String storedKey) {
        Bundle stored = null;
        String uri = PreferenceStorage.getString2(context, storedKey);
        if (uri != null) {
            try {
                stored = Intent.parseUri(uri, 0).getExtras();
            } catch (URISyntaxException e) {
                Util.handleException(context, e);
            }
        }
        init(context, stored == null ? new Bundle() : stored);
    }

    private void init(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        addKeysToList();
    }

    /**
     * Keeps this plug-in's settings under the key, to be built again with the (Context, String)
     * constructor.
     */
    public void storeUri(String key) {
        Intent intent = new Intent().putExtras(bundle);
        PreferenceStorage.setString(context, key, intent.toUri(0));
    }

    protected void addKeysToList() {
    }

    protected void fillDefaultValues(ArrayList defaultValues) {
    }

    protected abstract Class getConfigActivity();

    protected String getVarNamePrefix() {
        return "";
    }

    protected Object getLastReceivedUpdate() {
        return null;
    }

    /**
     * getVarNamePrefix for the config screen.
     */
    public String getVariablePrefix() {
        return getVarNamePrefix();
    }

    /**
     * Variable name (without "%") to value, of what the plug-in returns to Tasker.
     */
    public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
        localVars.putAll(getLocalVarAndValues(context, getVarNamePrefix(), getLastReceivedUpdate()));
    }

    protected void addStringKey(int keyRes) {
        stringKeys.add(getString(keyRes));
    }

    protected void addBooleanKey(int keyRes) {
        booleanKeys.add(getString(keyRes));
    }

    public ArrayList<String> getStringKeys() {
        return stringKeys;
    }

    public ArrayList<String> getBooleanKeys() {
        return booleanKeys;
    }

    public String getTaskerValue(int keyRes) {
        return bundle.getString(getString(keyRes));
    }

    public Boolean getTaskerValue(int keyRes, boolean defaultValue) {
        return getTaskerValue(getString(keyRes), defaultValue);
    }

    public boolean getTaskerValue(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public void setTaskerValue(int keyRes, String value) {
        bundle.putString(getString(keyRes), value);
    }

    public void setTaskerValue(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    /**
     * Identifies this configured instance for per-instance state; made once and kept in the bundle.
     */
    public String getPluginInstanceID() {
        String id = bundle.getString(KEY_INSTANCE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            bundle.putString(KEY_INSTANCE_ID, id);
        }
        return id;
    }

    /**
     * The bundle as Tasker keeps it: the settings, this plug-in's class, its instance id and the
     * keys whose %variables Tasker replaces.
     */
    public Bundle getTaskerBundle() {
        getPluginInstanceID();
        Bundle result = new Bundle(bundle);
        result.putString(KEY_PLUGIN, getClass().getName());
        result.putString(KEY_VARIABLE_REPLACE_KEYS, Util.join(stringKeys, " "));
        return result;
    }

    /**
     * Takes the settings of another fire of this plug-in, as a running action does.
     */
    public void setTaskerBundle(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * The label of a list preference's value: the entry at the value's position.
     */
    public String getEntryFromListValue(int valuesArray, int entriesArray, String value) {
        String[] values = context.getResources().getStringArray(valuesArray);
        String[] entries = context.getResources().getStringArray(entriesArray);
        for (int i = 0; i < values.length && i < entries.length; i++) {
            if (values[i].equals(value)) return entries[i];
        }
        return null;
    }

    /**
     * Default blurb: each registered setting that has a value, one per line.
     */
    public void setExtraStringBlurb() {
        StringBuilder builder = new StringBuilder();
        for (String key : stringKeys) appendIfNotNull(builder, key, bundle.getString(key));
        for (String key : booleanKeys) {
            if (bundle.containsKey(key)) appendIfNotNull(builder, key, bundle.getBoolean(key));
        }
        setExtraStringBlurb(builder.toString());
    }

    public void setExtraStringBlurb(String blurb) {
        extraStringBlurb = blurb;
    }

    public String getExtraStringBlurb() {
        return extraStringBlurb;
    }

    /**
     * Adds "label: value" as a new line of the blurb when the value is not null.
     */
    protected void appendIfNotNull(StringBuilder builder, String label, Object value) {
        if (value == null) return;
        if (builder.length() > 0) builder.append("\n");
        builder.append(label).append(": ").append(value);
    }

    protected void appendIfNotNull(StringBuilder builder, String label, String value, String unit, boolean spaceBeforeUnit) {
        if (value == null) return;
        appendIfNotNull(builder, label, value + (spaceBeforeUnit ? " " : "") + unit);
    }

    /**
     * What fillLocalVarsAndValues gives, as Tasker's variables bundle ("%name" keys).
     */
    public Bundle getTaskerVariables() {
        HashMap<String, String> localVars = new HashMap<>();
        fillLocalVarsAndValues(localVars);
        Bundle variables = new Bundle();
        for (Map.Entry<String, String> entry : localVars.entrySet()) {
            if (entry.getValue() != null) variables.putString("%" + entry.getKey(), entry.getValue());
        }
        return variables;
    }

    /**
     * Asks Tasker to query the conditions or events configured with this config screen.
     */
    public static void RequestQuerySetOk(Context context, Class configActivity) {
        Intent intent = new Intent(ACTION_REQUEST_QUERY);
        intent.putExtra(EXTRA_ACTIVITY, configActivity.getName());
        context.sendBroadcast(intent);
    }

    /**
     * The @TaskerVariable getters of an object as Tasker variables named prefix + name. A last
     * update is read through the object it carries; a collection gives arrays (name1, name2...),
     * as does a getter returning an array.
     */
    public static Map<String, String> getLocalVarAndValues(Context context, String prefix, Object object) {
        Map<String, String> result = new LinkedHashMap<>();
        if (object instanceof LastReceivedUpdate) object = ((LastReceivedUpdate) object).getUpdate();
        if (object == null) return result;
        if (object instanceof Collection) {
            int index = 1;
            for (Object item : (Collection) object) {
                for (Map.Entry<String, String> entry : getLocalVarAndValues(context, prefix, item).entrySet()) {
                    result.put(entry.getKey() + index, entry.getValue());
                }
                index++;
            }
            return result;
        }
        for (Method method : object.getClass().getMethods()) {
            TaskerVariable variable = method.getAnnotation(TaskerVariable.class);
            if (variable == null) continue;
            Object value;
            try {
                value = method.invoke(object);
            } catch (Exception e) {
                Util.handleException(context, e);
                continue;
            }
            String name = (prefix == null ? "" : prefix) + getVariableName(method, variable);
            if (value instanceof Object[]) {
                Object[] values = (Object[]) value;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != null) result.put(name + (i + 1), values[i].toString());
                }
            } else if (value != null) {
                result.put(name, value.toString());
            }
        }
        return result;
    }

    static String getVariableName(Method method, TaskerVariable variable) {
        if (!variable.Name().isEmpty()) return variable.Name();
        String name = method.getName();
        if (name.startsWith("get")) name = name.substring(3);
        else if (name.startsWith("is")) name = name.substring(2);
        return name.toLowerCase();
    }

    /**
     * A default setting for a new plug-in: the key (not its resource) and its text.
     */
    public static class DefaultValue {
        final String key;
        final String value;

        public DefaultValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
