/*
 * Turns a Tasker fire-setting intent into one of this app's action plug-ins. The intent's bundle
 * extra stores, under KEY_PLUGIN, the class name of the plug-in it was saved for. create looks
 * that name up in a static table, which is filled once when the class loads, and calls the
 * matching constructor with the stored context and the intent. A missing bundle, a missing name or
 * a name not in the table all give null, so callers must check the result.
 */
package factory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.intent.IntentGetInfo;
import com.fenvolia.autolocation.intent.IntentManageGeofence;
import com.fenvolia.autolocation.intent.IntentMap;
import com.fenvolia.autolocation.intent.IntentRequestActivityReport;
import com.fenvolia.autolocation.intent.IntentRequestGeofenceReport;
import com.fenvolia.autolocation.intent.IntentRequestLocationReport;
import com.fenvolia.autolocation.intent.IntentMockLocation;
import com.fenvolia.autolocation.intent.IntentOrientationService;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Builds the app's action plug-in from a Tasker FIRE_SETTING intent: the bundle names the plug-in
 * class it was saved for. Null for a bundle of no action of this app.
 */
public class FireIntentFactory {
    /**
     * Eight entries keyed by fully qualified class name, so the saved string must equal
     * Class.getName() exactly; entries are only added in the static block below.
     */
    private static final Map<String, BiFunction<Context, Intent, IntentTaskerActionPlugin>> PLUGINS = new HashMap<>();

    static {
        PLUGINS.put(IntentManageGeofence.class.getName(), IntentManageGeofence::new);
        PLUGINS.put(IntentGetInfo.class.getName(), IntentGetInfo::new);
        PLUGINS.put(IntentMap.class.getName(), IntentMap::new);
        PLUGINS.put(IntentRequestActivityReport.class.getName(), IntentRequestActivityReport::new);
        PLUGINS.put(IntentRequestGeofenceReport.class.getName(), IntentRequestGeofenceReport::new);
        PLUGINS.put(IntentRequestLocationReport.class.getName(), IntentRequestLocationReport::new);
        PLUGINS.put(IntentMockLocation.class.getName(), IntentMockLocation::new);
        PLUGINS.put(IntentOrientationService.class.getName(), IntentOrientationService::new);
    }

    private final Context context;

    public FireIntentFactory(Context context) {
        this.context = context;
    }

    public IntentTaskerActionPlugin create(Intent intent) {
        Bundle bundle = intent.getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        // For example, a bundle whose KEY_PLUGIN is IntentMap's class name finds IntentMap::new,
        // and the next line builds an IntentMap from the context and the intent.
        BiFunction<Context, Intent, IntentTaskerActionPlugin> constructor = bundle == null ? null : PLUGINS.get(bundle.getString(IntentTaskerPlugin.KEY_PLUGIN));
        return constructor == null ? null : constructor.apply(context, intent);
    }
}
