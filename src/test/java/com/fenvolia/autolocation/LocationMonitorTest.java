/*
 * Drives the location monitor through the plug-in host as HostExample plays it. A configuration
 * screen is opened and its settings are saved into the result intent. That intent is then fired as
 * a setting, queried as a condition, or answered by fixes that the shadowed LocationManager
 * delivers. Each test starts with no stored report, no open geofence database and location
 * permissions granted. Assertions read back the LocationRequest handed to the platform, the shared
 * preferences that hold tracks and timestamps, and the LocationReport and GeofenceDatabase
 * singletons.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.fenvolia.autolocation.activity.ActivityConfigLocationReported;
import com.fenvolia.autolocation.activity.ActivityConfigLocationReportedEvent;
import com.fenvolia.autolocation.activity.ActivityConfigManageGeofence;
import com.fenvolia.autolocation.activity.ActivityConfigRequestLocationReport;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

import app.location.LocationMonitor;
import app.location.LocationReport;
import factory.QueryIntentFactory;

/**
 * The location monitor action (start, stop, toggle, retrieve first location), the fixes it
 * receives (report, track, geofences) and the location-reported condition and event, each as
 * Tasker and the device drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's record of the LocationManager; the requests and PendingIntents the monitor
     * registers are read back through it.
     */
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

    /**
     * Both singletons are reset through their private static instance fields, so each test starts
     * with no stored report and no database instance.
     */
    @Before
    public void fresh() throws Exception {
        for (Class<?> holder : new Class<?>[]{LocationReport.class, GeofenceDatabase.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            // Only the database holder is closed before clearing; a null or a LocationReport fails
            // the instanceof check and is just set to null.
            if (instance.get(null) instanceof GeofenceDatabase) ((GeofenceDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
        // Fine, coarse and background location are all granted up front, so the monitor is
        // exercised with full location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Settings come as key/value pairs, so their count must be even; an odd count reads past the
     * end and throws. Each pair is set on the live screen before finish, and the intent the screen
     * leaves as its result is what the host would store and later fire or query.
     */
    private Intent save(Class<? extends Activity> screen, String... settings) {
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        for (int i = 0; i < settings.length; i += 2) HostExample.setPreference(activity, settings[i], settings[i + 1]);
        activity.finish();
        return shadowOf(activity).getResultIntent();
    }

    /** Fires the location action saved with these settings; the device gives the fix if asked. */
    private Bundle fire(String fix, String... settings) throws Exception {
        // The fire intent is limited to the app's own package and carries the saved settings as
        // its extras; a null fix means HostExample is given none.
        Intent tasker = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtras(save(ActivityConfigRequestLocationReport.class, settings));
        // answer holds the result code first and the result extras second.
        Object[] answer = HostExample.fire(app, tasker, fix == null ? null : HostExample.fix(fix, 0));
        assertEquals(Activity.RESULT_OK, answer[0]);
        return ((Bundle) answer[1]).getBundle(IntentTaskerPlugin.EXTRA_VARIABLES);
    }

    /**
     * ageSeconds backdates the fix; the track test relies on a 20-second-old fix being dropped
     * while an age of 0 is taken.
     */
    private void deviceSends(String fix, int ageSeconds) throws Exception {
        HostExample.runDevice(app, HostExample.fix(fix, ageSeconds), null);
    }

    /**
     * Evaluates a saved condition or event the way the host's query would, returning whether it is
     * satisfied now.
     */
    private boolean query(Class<? extends Activity> screen, String... settings) {
        return new QueryIntentFactory(app).create(save(screen, settings)).isConditionSatisfied();
    }

    @Test
    public void startAsksForUpdatesAsSet() throws Exception {
        // Settings are in seconds and metres: interval 30 becomes 30000 ms, expiration 600 becomes
        // 600000 ms and 10 becomes a 10 m minimum distance. High Accuracy puts the request on the
        // GPS provider with high-accuracy quality.
        fire(null, "pl_monitoringstate", "1", "pl_interval", "30", "pl_numberofupdates", "5", "pl_priority", "High Accuracy", "pl_smallestdisplacement", "10", "pl_expirationseconds", "600");
        assertTrue(LocationMonitor.isListening(app));
        LocationRequest request = locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(30000, request.getIntervalMillis());
        assertEquals(5, request.getMaxUpdates());
        assertEquals(10f, request.getMinUpdateDistanceMeters(), 0);
        assertEquals(600000, request.getDurationMillis());
        assertEquals(LocationRequest.QUALITY_HIGH_ACCURACY, request.getQuality());
    }

    @Test
    public void requestFallsBackToOneMinuteNoPowerWithoutLimits() throws Exception {
        // "soon" is not a number, so the interval falls back to 60000 ms. With no priority the
        // request goes to the passive provider. With no count, expiration or displacement it is
        // unlimited: Integer.MAX_VALUE updates, a Long.MAX_VALUE duration and 0 m.
        fire(null, "pl_monitoringstate", "1", "pl_interval", "soon");
        LocationRequest request = locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).get(0);
        assertEquals(60000, request.getIntervalMillis());
        assertEquals(Integer.MAX_VALUE, request.getMaxUpdates());
        assertEquals(Long.MAX_VALUE, request.getDurationMillis());
        assertEquals(0f, request.getMinUpdateDistanceMeters(), 0);
    }

    @Test
    public void stopRemovesTheUpdates() throws Exception {
        fire(null, "pl_monitoringstate", "1");
        fire(null, "pl_monitoringstate", "0");
        assertFalse(LocationMonitor.isListening(app));
        // Each start's PendingIntent cancels the one before, as stop's does: none is left to deliver.
        for (PendingIntent updates : locations.getLocationUpdatePendingIntents()) assertTrue(shadowOf(updates).isCanceled());
    }

    @Test
    public void toggleStartsThenStops() throws Exception {
        // State 2 flips the monitor's current state: the first fire turns it on, the second turns
        // it back off.
        fire(null, "pl_monitoringstate", "2");
        assertTrue(LocationMonitor.isListening(app));
        fire(null, "pl_monitoringstate", "2");
        assertFalse(LocationMonitor.isListening(app));
    }

    @Test
    public void eachFreshFixBecomesTheReportAndIsAppendedToTheNamedTrack() throws Exception {
        // A one-point track stored under the request name's key shows that starting a named
        // request clears any earlier track.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("locationTrackingwalk", "{\"l\":[{\"y\":1,\"x\":1,\"a\":1}]}").commit();
        fire(null, "pl_monitoringstate", "1", "pl_locationrequestname", "walk");
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("locationTrackingwalk", null));
        // A fix 20 seconds old is not taken: no report exists afterwards, and the track below
        // holds only the two fresh fixes.
        deviceSends("51.5,-0.12,8", 20);
        assertNull(LocationReport.getInstance());
        deviceSends("51.5,-0.12,8", 0);
        // Two fresh fixes 0.001 degrees of latitude apart. The report follows the latest, and the
        // track keeps both in order, the first point's y, x and a matching that fix's 51.5, -0.12
        // and 8, with a time t on each.
        deviceSends("51.501,-0.12,5", 0);
        assertEquals("51.501", LocationReport.getInstance().getLatitude());
        JSONArray track = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("locationTrackingwalk", null)).getJSONArray("l");
        assertEquals(2, track.length());
        assertEquals(51.5, track.getJSONObject(0).getDouble("y"), 0);
        assertEquals(-0.12, track.getJSONObject(0).getDouble("x"), 0);
        assertEquals(8, track.getJSONObject(0).getDouble("a"), 0);
        assertTrue(track.getJSONObject(1).getLong("t") > 0);
        assertEquals(track.toString(), new JSONObject(LocationReport.getInstance().getTrackingData()).getJSONArray("l").toString());
        // 0.001 degrees of latitude at roughly 111.2 km per degree gives about 111.2 m between the
        // two points; the 0.5 tolerance allows for the distance formula's rounding.
        assertEquals(111.2, Float.parseFloat(LocationReport.getInstance().getTrackingDistance()), 0.5);
    }

    @Test
    public void retrieveFirstLocationOnStartAnswersWithTheFirstFix() throws Exception {
        // The supplied fix has six fields; its fourth, 35, comes back as altitude "35.0". With no
        // priority set the update type reads No Power, and a single point gives a track distance
        // of 0.0.
        Bundle variables = fire("51.5,-0.12,8,35,1.5,90", "pl_monitoringstate", "1", "pl_retrievefirstlocation", "true", "pl_locationrequestname", "walk");
        assertEquals("51.5", variables.getString("%allatitude"));
        assertEquals("35.0", variables.getString("%alaltitude"));
        assertEquals("No Power", variables.getString("%alupdatetype"));
        assertTrue(variables.getString("%altrackingdata").contains("\"y\":51.5"));
        assertEquals("0.0", variables.getString("%altrackingdistance"));
    }

    @Test
    public void retrieveFirstLocationOnStopAnswersWithAFreshFixAndStaysStopped() throws Exception {
        fire(null, "pl_monitoringstate", "1");
        // A stop that also asks for a first location answers with the supplied 48.85 fix. The
        // monitor stays off, and the report's timestamp is still stored in preferences.
        Bundle variables = fire("48.85,2.35,20", "pl_monitoringstate", "0", "pl_retrievefirstlocation", "true");
        assertEquals("48.85", variables.getString("%allatitude"));
        assertFalse(LocationMonitor.isListening(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pl_locationreporttimestamp"));
    }

    @Test
    public void fixesReevaluateGeofencesOnlyWithTheDebugLogOn() throws Exception {
        // The geofence Home is saved and fired through the host with no fix. It is stored at the
        // same point later sent as a fix, with a 150 m radius.
        Intent manage = save(ActivityConfigManageGeofence.class, "pl_geofence_name", "Home", "pl_latitude", "51.5", "pl_longitude", "-0.12", "pl_radius", "150");
        HostExample.fire(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtras(manage), null);
        fire(null, "pl_monitoringstate", "1");
        // The fix lands on the geofence's centre, yet with the debug log preference unset the
        // stored inside flag stays false; once it is set, the same fix marks Home inside.
        deviceSends("51.5,-0.12", 0);
        assertFalse(GeofenceDatabase.getInstance(app).findOneByName("Home").isInside());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("config_debug_log", true).commit();
        deviceSends("51.5,-0.12", 0);
        assertTrue(GeofenceDatabase.getInstance(app).findOneByName("Home").isInside());
    }

    @Test
    public void conditionAndEventAnswerFromTheLastReportAndItsName() throws Exception {
        // No report exists yet, so even an unnamed condition is false.
        assertFalse(query(ActivityConfigLocationReported.class));
        fire(null, "pl_monitoringstate", "1", "pl_locationrequestname", "walk");
        deviceSends("51.5,-0.12", 0);
        assertTrue(query(ActivityConfigLocationReported.class));
        // With no name set, any report matches. A named condition or event matches only the name
        // the report was requested under.
        assertTrue(query(ActivityConfigLocationReported.class, "pl_reportname", "walk"));
        assertFalse(query(ActivityConfigLocationReported.class, "pl_reportname", "run"));
        assertTrue(query(ActivityConfigLocationReportedEvent.class, "pl_reportname", "walk"));
        assertFalse(query(ActivityConfigLocationReportedEvent.class, "pl_reportname", "run"));
    }

    @Test
    public void manageGeofenceScreenFillsANewGeofenceWithTheDeviceLocation() {
        // The screen is up before the fix is sent, and the main looper is idled so the fix is
        // handled before a name is entered. Entering a new name then fills latitude and longitude
        // from that fix and the radius with 200.
        PreferenceActivity screen = Robolectric.buildActivity(ActivityConfigManageGeofence.class, new Intent()).setup().get();
        HostExample.sendFix(app, HostExample.fix("51.5,-0.12", 0));
        shadowOf(Looper.getMainLooper()).idle();
        HostExample.setPreference(screen, "pl_geofence_name", "Park");
        assertEquals("51.5", ((EditTextPreference) screen.findPreference("pl_latitude")).getText());
        assertEquals("-0.12", ((EditTextPreference) screen.findPreference("pl_longitude")).getText());
        assertEquals("200", ((EditTextPreference) screen.findPreference("pl_radius")).getText());
    }
}
