/*
 * Drives the mock-location and orientation features with plugin bundles built directly or through
 * config screens. Each bundle is fired with the FIRE_SETTING ordered broadcast, and then the
 * services it started are run. Results are read from the GPS provider's last known location, the
 * services HostExample tracks by class name, notifications, the sensor listeners and the log.
 * await() polls for up to five seconds, idling the main looper and, unless told not to, delivering
 * newly started services each round; the replay tests turn that off. Sensors are added before each
 * test so the orientation service has something to listen to.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenvolia.autolocation.activity.ActivityConfigMockLocation;
import com.fenvolia.autolocation.activity.ActivityConfigOrientation;
import com.fenvolia.autolocation.intent.IntentMockLocation;
import com.fenvolia.autolocation.intent.IntentOrientationService;
import com.fenvolia.autolocation.service.ServiceMockLocations;
import com.fenvolia.common.billing.LicenseChecker;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.location.LocationTrackingUtil;
import app.location.ValueRange;
import factory.QueryIntentFactory;

/**
 * The mock-location and orientation services, the orientation condition and the compass screen,
 * each as Tasker (or the user) runs them, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void sensors() {
        // Adds device sensors before each test; the orientation test expects a listener to attach
        // to them.
        HostExample.addSensors(app);
    }

    /**
     * Mock-location bundle built from pairs of a string resource id and an index into bundle()'s
     * value table.
     */
    private Bundle mock(int... keysAndValues) {
        return bundle(new IntentMockLocation(app), keysAndValues);
    }

    /**
     * keys holds pairs of a resource id and an index into values: (key_mock_latitude, 0) sets
     * "51.5" and (key_service_enabled, 4) sets "false". An odd count throws at keys[i + 1].
     */
    private Bundle bundle(IntentTaskerPlugin plugin, int... keys) {
        // Index 3 is not a number; the wrong-values test puts it in the latitude.
        String[] values = {"51.5", "-0.12", "8", "north", "false"};
        for (int i = 0; i < keys.length; i += 2) plugin.setTaskerValue(keys[i], values[keys[i + 1]]);
        return plugin.getTaskerBundle();
    }

    private void fire(Bundle bundle) throws Exception {
        // The bundle travels under EXTRA_BUNDLE, and services started by the receiver are run so
        // their work happens before the caller asserts.
        HostExample.sendOrdered(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, bundle));
        HostExample.runStartedServices(app);
    }

    private void await(BooleanSupplier done) throws Exception {
        await(done, true);
    }

    /**
     * Lets the main thread work until done; with services, the services get what was started.
     */
    private void await(BooleanSupplier done, boolean services) throws Exception {
        // Five-second wall-clock deadline checked before each round, with a 20 ms sleep between
        // rounds so other threads can advance.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (services) HostExample.runStartedServices(app);
        }
    }

    /**
     * Running means HostExample still holds a ServiceMockLocations controller under its class
     * name.
     */
    private boolean mockRunning() {
        return HostExample.services.containsKey(ServiceMockLocations.class.getName());
    }

    private Location device() {
        return locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sets the point 51.5, -0.12 with accuracy 8; a second start swaps latitude and longitude, and
     * a start with enabled "false" stops the service and logs that it stopped.
     */
    @Test
    public void mockOnePointBecomesTheDeviceLocationUntilStopped() throws Exception {
        fire(mock(R.string.key_mock_latitude, 0, R.string.key_mock_longitude, 1, R.string.key_mock_accuracy, 2));
        await(() -> device() != null);
        assertEquals(51.5, device().getLatitude(), 1e-9);
        assertEquals(-0.12, device().getLongitude(), 1e-9);
        assertEquals(8f, device().getAccuracy(), 0f);
        // While mocking, the service is in the foreground with its own notification title.
        Notification foreground = shadowOf(HostExample.services.get(ServiceMockLocations.class.getName()).get()).getLastForegroundNotification();
        assertEquals("AutoLocation Mock Locations Service", foreground.extras.getString(Notification.EXTRA_TITLE));
        // a second Start while it runs mocks the new point
        fire(mock(R.string.key_mock_latitude, 1, R.string.key_mock_longitude, 0, R.string.key_mock_accuracy, 2));
        // Exact equality holds because the mocked latitude is parsed from the same "-0.12" text.
        await(() -> device().getLatitude() == -0.12);
        assertEquals(51.5, device().getLongitude(), 1e-9);

        fire(mock(R.string.key_mock_enabled, 4));
        assertFalse(mockRunning());
        assertTrue(LogManager.get(app).getEntries("Mock Location").stream().anyMatch(entry -> entry.endsWith("Mock Locations stopped")));
    }

    @Test
    public void mockReplaysAnInlineTrackAtTheTimesOfTThenStops() throws Exception {
        IntentMockLocation plugin = new IntentMockLocation(app);
        // In each point, y is read back as latitude, x as longitude and a as accuracy; t sets when
        // the point is played.
        plugin.setTaskerValue(R.string.key_mock_reproduce_data, "{\"l\":[{\"y\":1,\"x\":2,\"a\":5,\"t\":1000},{\"y\":3,\"x\":4,\"a\":6,\"t\":1600}]}");
        long start = System.currentTimeMillis();
        fire(plugin.getTaskerBundle());
        await(() -> device() != null && device().getLatitude() == 3, false);
        // The points are 600 ms apart (t 1000 and 1600), so the second one cannot arrive sooner
        // than that after the fire.
        assertTrue(System.currentTimeMillis() - start >= 600);
        assertEquals(4, device().getLongitude(), 0);
        // After the last point the service ends by itself.
        await(() -> !mockRunning());

        // a track fired while another replays takes its place: the first one's later point never comes
        plugin.setTaskerValue(R.string.key_mock_reproduce_data, "{\"l\":[{\"y\":1,\"x\":2,\"a\":5,\"t\":0},{\"y\":2,\"x\":2,\"a\":5,\"t\":1000}]}");
        fire(plugin.getTaskerBundle());
        await(() -> device().getLatitude() == 1, false);
        // This track replaces the one still replaying: its t 300 point arrives, and 1200 ms later,
        // past the first track's t 1000 point, the latitude is still 11 rather than 2.
        plugin.setTaskerValue(R.string.key_mock_reproduce_data, "{\"l\":[{\"y\":10,\"x\":2,\"a\":5,\"t\":0},{\"y\":11,\"x\":2,\"a\":5,\"t\":300}]}");
        fire(plugin.getTaskerBundle());
        await(() -> device().getLatitude() == 11, false);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, device().getLatitude(), 0);
        await(() -> !mockRunning());
    }

    @Test
    public void mockReplaysATrackSavedByTheLocationMonitor() throws Exception {
        // Saves a track named walk with two points; replaying it must reach the second point,
        // latitude 11.
        HostExample.saveTrack(app, "walk:10,20,5;11,21,5");
        IntentMockLocation plugin = new IntentMockLocation(app);
        plugin.setTaskerValue(R.string.key_mock_reproduce_saved, "walk");
        fire(plugin.getTaskerBundle());
        await(() -> device() != null && device().getLatitude() == 11, false);
        await(() -> !mockRunning());
    }

    @Test
    public void mockWithWrongValuesNotifiesInsteadOfMocking() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        fire(mock(R.string.key_mock_latitude, 3, R.string.key_mock_longitude, 1));
        await(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Mock Location Error".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        Notification error = shadowOf(notifications).getAllNotifications().stream().filter(n -> "Mock Location Error".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Check your values: Latitude - north; Longitude - -0.12; Accuracy: null", error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(device() == null);
    }

    @Test
    public void unpaidMockLocationScreenIsLiteAndSavesNothing() {
        // Opened with the host's edit action while unpaid, the screen shows the message that
        // mocking needs the full version or a trial.
        Activity screen = Robolectric.buildActivity(ActivityConfigMockLocation.class, new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).setup().get();
        assertEquals("Mock Locations Service needs the full version or a trial.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.finish();
        // The screen finishes with RESULT_CANCELED, so the host gets no bundle, and no licence
        // check is recorded.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(LicenseChecker.getLastLicenseCheck());
    }

    @Test
    public void orientationServiceAsksTaskerToQueryOnEnteringAndLeavingAWrappingRange() throws Exception {
        Intent query = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION").setPackage(app.getPackageName())
                .putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, orientation("170", "-170"));
        HostExample.sendOrdered(app, query);
        fire(new IntentOrientationService(app).getTaskerBundle());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Firing the service registers a sensor listener; firing it with enabled "false" at the
        // end removes every listener.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        for (int heading : new int[]{178, -175, 0}) {
            // Recorded broadcasts are cleared each round so only the requests caused by this
            // heading are counted.
            shadowOf(app).clearBroadcastIntents();
            HostExample.sendHeading(app, heading);
            assertEquals(heading == -175 ? 0 : 1, shadowOf(app).getBroadcastIntents().stream().filter(sent -> IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(sent.getAction())
                    && ActivityConfigOrientation.class.getName().equals(sent.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY))).count());
            assertEquals(heading != 0, new QueryIntentFactory(app).create(query).isConditionSatisfied());
        }
        fire(bundle(new IntentOrientationService(app), R.string.key_service_enabled, 4));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Saves the orientation condition through its config screen and returns the stored bundle,
     * where the two bounds are kept as strings.
     */
    private Bundle orientation(String min, String max) {
        Activity screen = Robolectric.buildActivity(ActivityConfigOrientation.class, new Intent("com.twofortyfouram.locale.intent.action.EDIT_CONDITION")).setup().get();
        HostExample.setPreference(screen, "pl_orientation_min", min);
        HostExample.setPreference(screen, "pl_orientation_max", max);
        screen.finish();
        return shadowOf(screen).getResultIntent().getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
    }

    @Test
    public void compassReturnsTheTwoMarkedHeadingsToTheOrientationScreen() {
        Activity screen = Robolectric.buildActivity(ActivityConfigOrientation.class, new Intent("com.twofortyfouram.locale.intent.action.EDIT_CONDITION")).setup().get();
        // Marks 30 and then 90 on the compass, which the screen stores as min and max.
        HostExample.useCompass(screen, "30,90");
        screen.finish();
        Bundle bundle = shadowOf(screen).getResultIntent().getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        assertEquals("30", bundle.getString("pl_orientation_min"));
        assertEquals("90", bundle.getString("pl_orientation_max"));
    }

    @Test
    public void compassMarkBeforeAnyReadingKeepsNoHeading() {
        com.fenvolia.autolocation.activity.ActivityCompass compass = Robolectric.buildActivity(com.fenvolia.autolocation.activity.ActivityCompass.class).setup().get();
        compass.findViewById(R.id.button_mark_first).performClick();
        compass.findViewById(R.id.button_mark_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        compass.findViewById(R.id.button_done).performClick();
        Intent result = shadowOf(compass).getResultIntent();
        assertNotNull(result);
        assertFalse(result.hasExtra("accuracy"));
    }

    @Test
    public void rangesIncludeTheirEndsAndWrapWhenMaxIsBelowMin() {
        ValueRange plain = new ValueRange("plain", 60, 120);
        ValueRange wrapping = new ValueRange("wrapping", 300, 60);
        int[] angles = {60, 120, 121, 350, 10, 180};
        boolean[] inPlain = {true, true, false, false, false, false};
        boolean[] inWrapping = {true, false, false, true, true, false};
        for (int i = 0; i < angles.length; i++) {
            // Each angle is judged only on the value just given to updateRange, so the expected
            // tables do not depend on earlier angles.
            plain.updateRange(angles[i]);
            wrapping.updateRange(angles[i]);
            assertEquals("plain " + angles[i], inPlain[i], plain.isInRange());
            assertEquals("wrapping " + angles[i], inWrapping[i], wrapping.isInRange());
        }
    }
}
