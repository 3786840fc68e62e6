/*
 * Drives the geofence monitor end to end under Robolectric. Each test stores a geofence through
 * the manage-geofence Tasker action, then pushes the app with broadcasts sent through HostExample
 * (fire intents, transitions, system broadcasts). It then checks the stored status, the geofences
 * registered with the GeofencingClient, the "Monitoring" notification text, the log and the Tasker
 * requery broadcasts. Before each test the shared store is reset and the location permissions are
 * granted; after it, any foreground service still held is destroyed.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.autolocation.activity.ActivityConfigActivityReported;
import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReported;
import com.fenvolia.autolocation.activity.ActivityConfigLocationReported;
import com.fenvolia.autolocation.activity.ActivityConfigManageGeofence;
import com.fenvolia.autolocation.activity.ActivityConfigRequestGeofenceReport;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.location.GeofenceReporting;
import app.location.LocationMonitor;

/**
 * The geofence monitor: the Tasker action that starts and stops it, the transitions the device
 * sends, the system broadcasts around it and the "Monitoring" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceMonitorTest {
    /**
     * The store keeps a geofence's status as these same transition constants, so status() is
     * compared to them directly.
     */
    private static final int ENTER = Geofence.GEOFENCE_TRANSITION_ENTER, EXIT = Geofence.GEOFENCE_TRANSITION_EXIT;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStore() throws Exception {
        // Reuses GeofencePluginTest's reset, so both test classes start with the database
        // singleton dropped and the location permissions granted.
        GeofencePluginTest.freshStore(app);
    }

    @After
    public void stopService() {
        // HostExample.foreground is class-level state that would otherwise carry one test's
        // service into the next test's followForegroundService.
        if (HostExample.foreground != null) HostExample.foreground.destroy();
        HostExample.foreground = null;
    }

    /** Tasker fires the action saved on the screen; returns the "Monitoring" notification text. */
    private String fire(Class<? extends Activity> screen, String... settings) throws Exception {
        // setup() brings the screen to resumed, as when Tasker opens it, before any preference is
        // set.
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        // Settings come as key then value, e.g. "pl_radius", "150", so their count must be even.
        for (int i = 0; i < settings.length; i += 2) HostExample.setPreference(activity, settings[i], settings[i + 1]);
        // Finishing is what gives the result intent read next: the bundle Tasker would store for
        // this action.
        activity.finish();
        // The saved extras go out the way Tasker fires an action: an ordered FIRE_SETTING
        // broadcast limited to this app's package.
        HostExample.sendOrdered(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtras(shadowOf(activity).getResultIntent()));
        // Yields null when the fire started no foreground service, as monitor("1") does with no
        // geofence stored.
        return HostExample.followForegroundService(app);
    }

    private String monitor(String state) throws Exception {
        // State "1" starts, "0" stops and "2" toggles, as the first test shows.
        return fire(ActivityConfigRequestGeofenceReport.class, "pl_monitoringstate", state);
    }

    private String createHome() throws Exception {
        // Stores Home at 51.5, -0.12 with a 150 m radius; firing the manage action also restarts
        // the monitor.
        return fire(ActivityConfigManageGeofence.class, "pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
    }

    private int status() {
        return GeofenceDatabase.getInstance(app).findOneByName("Home").getStatus();
    }

    private String transition(String transition) throws Exception {
        // The transition string is "kind:geofence name", e.g. "enter:Home"; the service it starts
        // is then followed for its notification text.
        HostExample.sendTransition(app, transition);
        return HostExample.followForegroundService(app);
    }

    private static Set<String> registeredIds() {
        Set<String> ids = new HashSet<>();
        // Gathers request ids across every registration, so a test can ask whether a stored
        // geofence's id is registered whichever request added it.
        for (List<Geofence> geofences : GeofencingClient.getRegisteredGeofences().values()) {
            for (Geofence geofence : geofences) ids.add(geofence.getRequestId());
        }
        return ids;
    }

    private long requeries(Class<?> screen) {
        // Broadcasts stay recorded for the whole test, so callers compare this count before and
        // after a step rather than against zero.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(i.getAction())
                && screen.getName().equals(i.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY))).count();
    }

    private String lastLog() {
        List<String> entries = LogManager.get(app).getEntries("Geofences");
        // Tests match with endsWith because each entry has text before the message.
        return entries.get(entries.size() - 1);
    }

    @Test
    public void monitorActionStartsStopsAndTogglesWithTheMonitoringNotification() throws Exception {
        // no geofence stored: not starting
        assertNull(monitor("1"));
        // With nothing stored, the start request leaves the monitor off and shows no notification.
        assertFalse(GeofenceReporting.isListening(app));
        // managing a geofence (re)starts the monitor
        assertEquals("Monitoring...", createHome());
        // Registration is by the stored id, not by the name.
        String id = GeofenceDatabase.getInstance(app).findOneByName("Home").getId();
        assertTrue(GeofenceReporting.isListening(app));
        assertTrue(registeredIds().contains(id));
        assertNull(monitor("0"));
        assertFalse(GeofenceReporting.isListening(app));
        assertFalse(registeredIds().contains(id));
        // From off, the toggle starts the monitor again; the next toggle at 202 stops it.
        assertEquals("Monitoring...", monitor("2"));
        assertTrue(registeredIds().contains(id));
        assertNull(monitor("2"));
        assertFalse(GeofenceReporting.isListening(app));
    }

    @Test
    public void transitionsSetTheStatusAskTaskerToQueryAndShowInTheNotification() throws Exception {
        createHome();
        long before = requeries(ActivityConfigGeofenceReported.class);
        // The notification lists the geofences currently inside by name and falls back to
        // "Monitoring..." once none is.
        assertEquals("Inside Geofences: Home", transition("enter:Home"));
        assertEquals(ENTER, status());
        // Exactly one requery of the geofence condition screen per transition.
        assertEquals(before + 1, requeries(ActivityConfigGeofenceReported.class));
        assertEquals("Monitoring...", transition("exit:Home"));
        assertEquals(EXIT, status());
        // a dwell counts as entering
        assertEquals("Inside Geofences: Home", transition("dwell:Home"));
        assertEquals(ENTER, status());
    }

    @Test
    public void exitWithoutInternetCountsOnlyWithTheLocationMonitorSetting() throws Exception {
        createHome();
        transition("enter:Home");
        // A null active network makes the app see no internet connection.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        transition("exit:Home");
        // Without the location monitor setting, the exit is dropped and logged, so Home stays
        // entered.
        assertEquals(ENTER, status());
        assertTrue(lastLog().endsWith("Not exiting Geofence Home because there's no internet connection"));
        PreferenceStorage.setBooleanForResource(app, R.string.pref_location_monitor, true);
        transition("exit:Home");
        assertEquals(EXIT, status());
    }

    @Test
    public void geofenceServiceNotAvailableStopsTheMonitorAndNotifies() throws Exception {
        createHome();
        transition("enter:Home");
        // Location sharing is turned on before the service drops out, which makes the stop mark
        // every geofence exited.
        PreferenceStorage.setBooleanForResource(app, R.string.pref_location_sharing, true);
        transition("not-available");
        assertFalse(GeofenceReporting.isListening(app));
        // with location sharing on, every geofence counts as exited
        assertEquals(EXIT, status());
        // The stop notification is posted with tag "networklocationoff" and id 0; tapping it opens
        // the location source settings.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("networklocationoff", 0);
        assertEquals("Geofence Monitor Stopped", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void loiteringDelaysTheTransitionUntilItsAlarmConfirmsIt() throws Exception {
        createHome();
        GeofenceRecord home = GeofenceDatabase.getInstance(app).findOneByName("Home");
        home.setLoitering(30);
        GeofenceDatabase.getInstance(app).updateItem(home);
        transition("enter:Home");
        // With 30 seconds of loitering, the enter is held back and Home still reads exited.
        assertEquals(EXIT, status());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due 30 × 1000 = 30000 ms after now on the elapsed-realtime clock.
        assertEquals(30000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime());
        alarm.operation.send();
        // Sending the pending intent only queues the delivery; idling the main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ENTER, status());
        assertTrue(lastLog().endsWith("Geofence Home entered after 30 seconds of delay."));
        // out and back in before the delay ends: the alarm changes nothing
        transition("exit:Home");
        transition("enter:Home");
        // The alarm scheduled by the second enter fires here; Home reads ENTER after it as before.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ENTER, status());
    }

    @Test
    public void connectivityChangesReEvaluateGeofencesWhileTheLocationMonitorSettingIsOn() throws Exception {
        createHome();
        transition("enter:Home");
        // With the location monitor setting off, losing the connection leaves the status alone.
        HostExample.sendSystemBroadcast(app, "offline");
        assertEquals(ENTER, status());
        PreferenceStorage.setBooleanForResource(app, R.string.pref_location_monitor, true);
        HostExample.sendSystemBroadcast(app, "offline");
        assertEquals(EXIT, status());
        // back online: a fresh location decides
        HostExample.sendSystemBroadcast(app, "online:Home");
        // "online:Home" supplies a location inside Home, so the fresh fix re-enters it.
        assertEquals(ENTER, status());
    }

    @Test
    public void bootRestoresTheGeofenceMonitorAndMarksTheLocationMonitorOff() throws Exception {
        createHome();
        String id = GeofenceDatabase.getInstance(app).findOneByName("Home").getId();
        // Removing the registration first makes the later check prove that boot re-registered it.
        LocationServices.getGeofencingClient(app).removeGeofences(Collections.singletonList(id));
        // The location monitor is marked listening before boot so the test can see boot turn it
        // off.
        LocationMonitor.saveListeningStatus(app, true);
        HostExample.sendSystemBroadcast(app, "boot");
        assertTrue(registeredIds().contains(id));
        assertFalse(LocationMonitor.isListening(app));
        StringBuilder log = new StringBuilder();
        // The boot message is searched across every log tab, not one named tab.
        for (String tab : LogManager.get(app).getTabs()) log.append(LogManager.get(app).getEntries(tab));
        assertTrue(log.toString().contains("Boot done. Putting monitors back to their state before boot."));
    }

    @Test
    public void unlockingAsksTaskerToQueryEveryCondition() {
        // Needs no stored geofence: unlocking alone sends requeries for the activity, geofence and
        // location condition screens.
        HostExample.sendSystemBroadcast(app, "unlocked");
        for (Class<?> screen : new Class<?>[]{ActivityConfigActivityReported.class, ActivityConfigGeofenceReported.class, ActivityConfigLocationReported.class}) {
            assertTrue(screen.getSimpleName(), requeries(screen) > 0);
        }
    }
}
