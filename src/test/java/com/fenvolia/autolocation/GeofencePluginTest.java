/*
 * Runs Tasker's plug-in protocol against the app. save opens a config screen, applies preference
 * pairs, finishes and returns the result intent Tasker would keep. send delivers that intent as an
 * ordered fire or query broadcast and returns the variables bundle from the answer. condition
 * skips the broadcast and builds the plug-in directly from the saved intent with
 * QueryIntentFactory. The static freshStore is shared with GeofenceMonitorTest, and geofence
 * registration is checked through GeofencingClient.getRegisteredGeofences.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReported;
import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReportedEvent;
import com.fenvolia.autolocation.activity.ActivityConfigManageGeofence;
import com.fenvolia.autolocation.broadcastreceiver.IntentServiceQuery;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import factory.FireIntentFactory;
import factory.QueryIntentFactory;

/**
 * The manage-geofence action and the geofence condition and event, each as Tasker runs them:
 * config screen, saved bundle, fire or query.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencePluginTest {
    /**
     * Fire runs a saved action; query asks a saved condition or event.
     */
    private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    private static final String QUERY = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshStore(app);
    }

    /** A new, empty geofence store (the app keeps one open for good) and the location permissions. */
    static void freshStore(Application app) throws Exception {
        // Reaches the singleton by reflection; closing the open database before clearing the field
        // makes the next getInstance open a new one instead of reusing the last test's handle.
        Field instance = GeofenceDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((GeofenceDatabase) instance.get(null)).close();
        instance.set(null, null);
        // Fine, coarse and background location are all granted so the app's permission checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Opens the config screen as Tasker does (with a bundle to edit, or none), sets, saves. */
    private Intent save(Class<? extends Activity> screen, Bundle edit, String... settings) {
        Intent start = new Intent();
        // With a bundle the screen opens as if editing a saved action; with null, as a new one.
        if (edit != null) start.putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, edit);
        Activity activity = Robolectric.buildActivity(screen, start).setup().get();
        for (int i = 0; i < settings.length; i += 2) HostExample.setPreference(activity, settings[i], settings[i + 1]);
        activity.finish();
        // Null when the screen set no result, as the mock-location screen does while unpaid.
        return shadowOf(activity).getResultIntent();
    }

    private Bundle send(String action, Intent saved) {
        // answer[0] is the broadcast's result code and answer[1] its result extras.
        Object[] answer = HostExample.sendOrdered(app, new Intent(action).setPackage(app.getPackageName()).putExtras(saved));
        // A fire must answer RESULT_OK and a query here must answer 17.
        assertEquals(FIRE.equals(action) ? Activity.RESULT_OK : 17, answer[0]);
        // Null when the answer carries no variables, as the locked query in the licence test
        // shows.
        return ((Bundle) answer[1]).getBundle(IntentTaskerPlugin.EXTRA_VARIABLES);
    }

    private boolean condition(Class<? extends Activity> screen, String... settings) {
        // Skips the broadcast, so the locked-version gate the broadcast path applies is not
        // reached here.
        return new QueryIntentFactory(app).create(save(screen, null, settings)).isConditionSatisfied();
    }

    private Bundle fireManage(String... settings) {
        return send(FIRE, save(ActivityConfigManageGeofence.class, null, settings));
    }

    private static java.util.Set<String> registeredIds() {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (java.util.List<Geofence> geofences : GeofencingClient.getRegisteredGeofences().values()) {
            for (Geofence geofence : geofences) ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Test
    public void manageGeofenceCreatesEditsDeletesAndListsTheStore() {
        Intent saved = save(ActivityConfigManageGeofence.class, null, "pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
        assertEquals("Geofence Name: Home\nAction: Create/Edit\nLatitude: 51.5\nLongitude: -0.12\nRadius: 150", saved.getStringExtra(IntentTaskerPlugin.EXTRA_BLURB));
        // The saved action asks Tasker for a 10000 ms timeout.
        assertEquals(10000, saved.getIntExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT", 0));
        send(FIRE, saved);
        fireManage("pl_geofence_name", "Work", "pl_latitude", "51.6", "pl_longitude", "-0.1", "pl_radius", "200");
        // the screen fills the stored coordinates in; only the radius changes
        Bundle variables = fireManage("pl_geofence_name", "Home", "pl_radius", "300");
        assertEquals("Home", variables.getString("%algeofence1"));
        // The radius comes back formatted as a double, "300.0".
        assertEquals("300.0", variables.getString("%alradius1"));
        assertEquals("51.5", variables.getString("%allatitude1"));
        assertEquals("Work", variables.getString("%algeofence2"));
        // Work was never entered, so it reads "Outside".
        assertEquals("Outside", variables.getString("%alstatus2"));
        // the restart registered every stored geofence
        String workId = GeofenceDatabase.getInstance(app).findOneByName("Work").getId();
        assertTrue(registeredIds().contains(workId));

        // Delete removes Work from the store and its registration, while Home stays registered.
        variables = fireManage("pl_geofence_name", "Work", "pl_geofence_action", "Delete");
        assertNull(variables.getString("%algeofence2"));
        assertNull(GeofenceDatabase.getInstance(app).findOneByName("Work"));
        assertFalse(registeredIds().contains(workId));
        assertTrue(registeredIds().contains(GeofenceDatabase.getInstance(app).findOneByName("Home").getId()));

        // Clearing first makes the next fire's message the first entry.
        LogManager.get(app).clear();
        // With no name nothing is managed, but the stored list is still answered and the refusal
        // logged.
        variables = fireManage("pl_latitude", "1");
        assertEquals("Home", variables.getString("%algeofence1"));
        assertTrue(LogManager.get(app).getEntries("Geofences").get(0).endsWith("Can't manage Geofence with no name"));
    }

    @Test
    public void geofenceConditionAnswersFromTheStore() {
        fireManage("pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
        fireManage("pl_geofence_name", "Work", "pl_latitude", "51.6", "pl_longitude", "-0.1", "pl_radius", "200");
        // Home is entered and Work never is, so Work stays outside.
        HostExample.sendTransition(app, "enter:Home");
        Class<ActivityConfigGeofenceReported> screen = ActivityConfigGeofenceReported.class;
        // picked from the list (stored as the geofence id); inside is the default status
        assertTrue(condition(screen, "pl_name", "Home"));
        assertFalse(condition(screen, "pl_name", "Work"));
        assertTrue(condition(screen, "pl_name", "Work", "pl_status", "2"));
        assertFalse(condition(screen, "pl_name", "Home", "pl_status", "2"));
        assertTrue(condition(screen, "pl_name", "Work", "pl_status", "3"));
        // typed: whole name (any case, "/" alternatives) or, with regex, a match anywhere
        assertTrue(condition(screen, "pl_name2", "home"));
        assertTrue(condition(screen, "pl_name2", "Office/Work", "pl_status", "2"));
        assertFalse(condition(screen, "pl_name2", "Hom"));
        assertTrue(condition(screen, "pl_name2", "^Hom", "pl_useregex", "true"));
        assertFalse(condition(screen, "pl_name2", "^Wor", "pl_useregex", "true"));
    }

    @Test
    public void geofenceEventAnswersFromTheLastStatusUpdate() {
        fireManage("pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
        // An event that fires when Home's status becomes "Outside".
        Intent saved = save(ActivityConfigGeofenceReportedEvent.class, null, "pl_name2", "Home", "pl_status", "Outside");
        HostExample.sendTransition(app, "enter:Home");
        // After the enter the last update is not "Outside", so the event does not fire.
        assertFalse(new QueryIntentFactory(app).create(saved).isConditionSatisfied());
        HostExample.sendTransition(app, "exit:Home");
        // each status update asks Tasker to query the event
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(i.getAction())
                && ActivityConfigGeofenceReportedEvent.class.getName().equals(i.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY))));
        IntentTaskerConditionPlugin event = new QueryIntentFactory(app).create(saved);
        assertTrue(event.isConditionSatisfied());
        // Event variables carry no index, unlike the manage action's list.
        Bundle variables = event.getTaskerVariables();
        assertEquals("Home", variables.getString("%algeofence"));
        assertEquals("Outside", variables.getString("%alstatus"));
    }

    @Test
    public void settingsRoundTripThroughTheConfigScreen() {
        Intent saved = save(ActivityConfigGeofenceReported.class, null, "pl_name2", "Ho.*", "pl_useregex", "true", "pl_status", "3");
        Bundle bundle = saved.getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        // The keys Tasker may replace variables in, separated by spaces.
        assertEquals("pl_name pl_status pl_name2", bundle.getString(IntentTaskerPlugin.KEY_VARIABLE_REPLACE_KEYS));
        // Tasker opens the screen again with the saved bundle: the same settings come back
        Bundle again = save(ActivityConfigGeofenceReported.class, bundle).getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        // Every key and value of the first save must come back unchanged after reopening with that
        // bundle.
        for (String key : bundle.keySet()) assertEquals(key, bundle.get(key), again.get(key));
        assertEquals(bundle.keySet(), again.keySet());
        // a bundle of no plug-in of this app is answered "unknown"
        bundle.remove(IntentTaskerPlugin.KEY_PLUGIN);
        // Without KEY_PLUGIN the query answers 18.
        assertEquals(18, HostExample.sendOrdered(app, new Intent(QUERY).setPackage(app.getPackageName()).putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, bundle))[0]);
    }

    @Test
    public void everyTaskerScreenSavesAPluginTheFactoriesBuild() throws Exception {
        // The three edit actions Tasker uses for action settings, conditions and events.
        String[] editActions = {"com.twofortyfouram.locale.intent.action.EDIT_SETTING", "com.twofortyfouram.locale.intent.action.EDIT_CONDITION", "net.dinglisch.android.tasker.ACTION_EDIT_EVENT"};
        int screens = 0;
        for (String editAction : editActions) {
            // Each screen of this package that answers the edit action is saved with no settings.
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(editAction).setPackage(app.getPackageName()), 0)) {
                Intent saved = save(Class.forName(info.activityInfo.name).asSubclass(Activity.class), null);
                screens++;
                // the mock-location screen saves nothing while unpaid (BackgroundServicesTest)
                if (saved == null && info.activityInfo.name.endsWith("ActivityConfigMockLocation")) continue;
                // Setting screens are built by FireIntentFactory and condition and event screens
                // by QueryIntentFactory; a null plug-in fails with the screen's name.
                Object plugin = editAction.endsWith("EDIT_SETTING") ? new FireIntentFactory(app).create(saved) : new QueryIntentFactory(app).create(saved);
                assertNotNull(info.activityInfo.name, plugin);
            }
        }
        // 15 screens over the three actions, counting the mock-location screen before it is
        // skipped.
        assertEquals(15, screens);
    }

    @Test
    public void licenceGateLocksEveryQueryPathWhileUnpaid() throws Exception {
        fireManage("pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
        Intent saved = save(ActivityConfigGeofenceReported.class, null, "pl_name", "Home", "pl_status", "2");
        // Built directly, the condition holds: Home is outside, as status "2" asks.
        assertTrue(new QueryIntentFactory(app).create(saved).isConditionSatisfied());
        // Through the broadcast the same query yields no variables while unpaid and posts the
        // "Using locked version" notification, tag "12321", id 0.
        assertNull(send(QUERY, saved));
        assertEquals("Using locked version", shadowOf(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification("12321", 0)).getContentTitle());
        // the query service hands the query to the same receiver
        Intent completion = new Intent("test.COMPLETED");
        IntentServiceQuery service = Robolectric.buildService(IntentServiceQuery.class).create().get();
        // onHandleIntent is declared on the service's superclass, so it is looked up there and
        // made accessible before it is called.
        Method onHandleIntent = service.getClass().getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // The completion intent travels as an intent-scheme URI in the extra, as Tasker sends it.
        onHandleIntent.invoke(service, new Intent(QUERY).putExtras(saved).putExtra("net.dinglisch.android.extras.PLUGIN_COMPLETION_INTENT", completion.toUri(Intent.URI_INTENT_SCHEME)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent answer = shadowOf(app).getBroadcastIntents().stream().filter(i -> "test.COMPLETED".equals(i.getAction())).findFirst().get();
        // The answer is a broadcast of the completion intent with the result code 17 in its
        // extras, the same as the locked receiver path.
        assertEquals(17, answer.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0));
    }
}
