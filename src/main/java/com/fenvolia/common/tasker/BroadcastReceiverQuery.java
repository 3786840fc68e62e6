package com.fenvolia.common.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import factory.QueryIntentFactory;

/**
 * Receives Tasker's QUERY_CONDITION and answers for the condition or event the bundle names:
 * satisfied (with its variables), unsatisfied, or unknown for a bundle of no known plug-in.
 */
public abstract class BroadcastReceiverQuery extends BroadcastReceiver {
    public static final String ACTION_QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    public static final int RESULT_CONDITION_SATISFIED = 16;
    public static final int RESULT_CONDITION_UNSATISFIED = 17;
    public static final int RESULT_CONDITION_UNKNOWN = 18;
    /** Per event instance, the update it last answered satisfied for. */
    private static final Map<String, Object> answeredUpdates = new HashMap<>();

    protected abstract QueryIntentFactory getIntentFactory(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_QUERY_CONDITION.equals(intent.getAction())) return;
        IntentTaskerConditionPlugin plugin = getIntentFactory(context).create(intent);
        int result = RESULT_CONDITION_UNKNOWN;
        Bundle variables = null;
        if (plugin != null && !plugin.onCalledByBroadcastReceiverQuery(intent)) {
            if (isConditionSatisfied(context, plugin)) {
                result = RESULT_CONDITION_SATISFIED;
                variables = plugin.getTaskerVariables();
            } else {
                result = RESULT_CONDITION_UNSATISFIED;
            }
        }
        if (isOrderedBroadcast()) {
            setResultCode(result);
            if (variables != null) getResultExtras(true).putBundle(IntentTaskerPlugin.EXTRA_VARIABLES, variables);
        }
    }

    /**
     * The plug-in's own answer; an event is satisfied only once for the same update.
     */
    protected boolean isConditionSatisfied(Context context, IntentTaskerConditionPlugin plugin) {
        if (!plugin.isConditionSatisfied()) return false;
        if (!plugin.isEvent()) return true;
        Object update = plugin.getLastReceivedUpdate();
        if (update == null) return true;
        synchronized (answeredUpdates) {
            return answeredUpdates.put(plugin.getPluginInstanceID(), update) != update;
        }
    }

    /**
     * The variables an object's @TaskerVariable getters give, as a config screen lists them: the
     * object may be the class itself. Arrays (and every variable when multiple) are named "name()".
     */
    public static Collection<TaskerVariableClass> getTaskerVariableClasses(Context context, String prefix, Object object, boolean multiple) {
        ArrayList<TaskerVariableClass> result = new ArrayList<>();
        if (object == null) return result;
        Class type = object instanceof Class ? (Class) object : object.getClass();
        for (Method method : type.getMethods()) {
            TaskerVariable variable = method.getAnnotation(TaskerVariable.class);
            if (variable == null) continue;
            String name = (prefix == null ? "" : prefix) + IntentTaskerPlugin.getVariableName(method, variable);
            if (multiple || variable.Multiple()) name += "()";
            String description = variable.HtmlLabel().isEmpty() ? null : variable.HtmlLabel();
            result.add(new TaskerVariableClass(name, variable.Label(), description));
        }
        return result;
    }
}
