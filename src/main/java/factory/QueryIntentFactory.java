/*
 * Turns a Tasker query-condition intent into one of this app's condition or event plug-ins. The
 * bundle extra names, under KEY_PLUGIN, the plug-in class it was saved for. create looks that name
 * up in a static table filled once at class load and calls the matching constructor with the
 * stored context and the intent. No bundle, no name or an unknown name gives null, which callers
 * must handle.
 */
package factory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.intent.IntentActivityReported;
import com.fenvolia.autolocation.intent.IntentActivityReportedEvent;
import com.fenvolia.autolocation.intent.IntentGeofenceReported;
import com.fenvolia.autolocation.intent.IntentGeofenceReportedEvent;
import com.fenvolia.autolocation.intent.IntentLocationReported;
import com.fenvolia.autolocation.intent.IntentLocationReportedEvent;
import com.fenvolia.autolocation.intent.IntentOrientation;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Builds the app's condition or event plug-in from a Tasker QUERY_CONDITION intent: the bundle
 * names the plug-in class it was saved for. Null for a bundle of no condition of this app.
 */
public class QueryIntentFactory {
    /**
     * Seven entries, each a condition and its event variant plus orientation, keyed by the exact
     * Class.getName() string the bundle must carry.
     */
    private static final Map<String, BiFunction<Context, Intent, IntentTaskerConditionPlugin>> PLUGINS = new HashMap<>();

    static {
        PLUGINS.put(IntentGeofenceReported.class.getName(), IntentGeofenceReported::new);
        PLUGINS.put(IntentGeofenceReportedEvent.class.getName(), IntentGeofenceReportedEvent::new);
        PLUGINS.put(IntentActivityReported.class.getName(), IntentActivityReported::new);
        PLUGINS.put(IntentActivityReportedEvent.class.getName(), IntentActivityReportedEvent::new);
        PLUGINS.put(IntentLocationReported.class.getName(), IntentLocationReported::new);
        PLUGINS.put(IntentLocationReportedEvent.class.getName(), IntentLocationReportedEvent::new);
        PLUGINS.put(IntentOrientation.class.getName(), IntentOrientation::new);
    }

    private final Context context;

    public QueryIntentFactory(Context context) {
        this.context = context;
    }

    public IntentTaskerConditionPlugin create(Intent intent) {
        Bundle bundle = intent.getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        // A bundle naming IntentOrientation's class resolves to IntentOrientation::new; the next
        // line then builds it from the context and the intent.
        BiFunction<Context, Intent, IntentTaskerConditionPlugin> constructor = bundle == null ? null : PLUGINS.get(bundle.getString(IntentTaskerPlugin.KEY_PLUGIN));
        return constructor == null ? null : constructor.apply(context, intent);
    }
}
