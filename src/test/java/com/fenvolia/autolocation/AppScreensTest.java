/*
 * Opens the app's screens under Robolectric and drives them with HostScreens.step commands (click,
 * set, press, input, menu, filter). Results are read from started intents, alert dialogs, toasts
 * and list rows. setUp resets the geofence store, grants phone-state access and points the
 * direct-purchase client at LocalWebServices, and freeBuild puts the static build and purchase
 * flags back after each test. Asynchronous effects are awaited with until(), which idles the main
 * looper between polls. open() sets HostScreens.current, which step() and rows() act on, so a
 * screen must be opened before they run.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.autoapps.communiationservice.ServiceCommunicate;
import com.fenvolia.autolocation.activity.ActivityGeofences;
import com.fenvolia.autolocation.activity.ActivityMain;
import com.fenvolia.autolocation.activity.ActivityMap;
import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverEnableDisableLauncherIcon;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.PurchaseVerifier;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.log.LogManager;
import com.fenvolia.retrofit.direct.ClientArgsDirectPurchase;
import com.fenvolia.trial.UtilTrial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.location.GeofenceReporting;
import app.location.LocationTrackingUtil;
import config.BuildFlags;
import localserver.LocalWebServices;

/**
 * The app's own screens as the user reaches them from the launcher (through the host example's
 * screen steps), the direct-purchase key against the local licence server (which always refuses),
 * the log, app-to-app communication, and the licence rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * Preference key under which the entered licence key is kept; the tests write it with
     * setString and read it back with getString2.
     */
    private static final String KEY = "setings_direct_purchase_insert_key";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reuses GeofencePluginTest's store reset so each test starts from the same geofence data.
        GeofencePluginTest.freshStore(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Direct-purchase calls go to the address LocalWebServices maps for that base URL, so key
        // checks and releases get its answers.
        ClientArgsDirectPurchase.setBaseUrlSetting(LocalWebServices.get().urlFor("https://directpurchase.example/"));
    }

    @After
    public void freeBuild() {
        // Both flags are static and outlive a test in the same JVM, so the free build and an
        // unpurchased state are restored for the next test.
        BuildFlags.freeBuild = true;
        PurchaseVerifier.setPurchasedForTest(false);
    }

    /**
     * Polls done every 5 ms for up to 10 s of wall time, idling the main looper each round so
     * posted callbacks run; on timeout it throws an AssertionError that names what.
     */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Runs Robolectric's full setup() lifecycle and makes the screen the target of later steps and
     * of rows().
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        HostScreens.current = activity;
        return activity;
    }

    /**
     * Each call consumes one recorded activity start, so it must follow the step that caused that
     * start.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for a showing alert whose message does not end in "..." or "?", so progress texts and
     * questions are passed over and only the final answer is returned.
     */
    private String message() throws InterruptedException {
        until("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).matches(".*(\\.\\.\\.|\\?)"));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Each row's texts are followed by ";", so Home and Work give "Home - Outside;Work - Outside;"
     * and an empty list gives "".
     */
    private String rows() {
        ListView list = HostScreens.current.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(HostScreens.texts(list.getAdapter().getView(i, null, list))).append(";");
        return rows.toString();
    }

    /**
     * One stored geofence gives the main screen something to monitor. The test checks the screen
     * each item starts and then waits for both monitor toggles to come on.
     */
    @Test
    public void launcherOpensTheListTheLogAndTurnsTheGeofenceMonitorOn() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        GeofenceDatabase.getInstance(app).insertItem(new GeofenceRecord(app, "Home", 51.5, -0.12, 150));
        open(ActivityMain.class, launch);
        HostScreens.step("click:Geofences");
        assertEquals(ActivityGeofences.class.getName(), started().getComponent().getClassName());
        HostScreens.step("click:Log");
        assertEquals(ActivityLogTabs.class.getName(), started().getComponent().getClassName());
        HostScreens.step("click:Geofence Monitor");
        // The geofence monitor starts asynchronously, so the test polls instead of asserting right
        // after the click.
        until("the geofence monitor", () -> GeofenceReporting.isListening(app));
        // the location monitor's start waits for its client: the tap fires it off the UI thread
        HostScreens.step("click:Location Monitor");
        // The toggle's summary turning "On" is the only signal read here that the location monitor
        // started.
        until("the location monitor", () -> "On".equals(String.valueOf(((PreferenceActivity) HostScreens.current).findPreference("main_toggle_location").getSummary())));
    }

    /**
     * A new key is refused and not stored, and the app stays locked. A kept key can be released,
     * and when the server refuses, that key is dropped too.
     */
    @Test
    public void directPurchaseKeyRefusedAndReleaseRefused() throws Exception {
        ActivityMain main = open(ActivityMain.class, null);
        // In the free build the screen has no buy item; the paid-build test below shows it with a
        // trial summary.
        assertNull(main.findPreference("settings_buy"));
        HostScreens.step("set:" + KEY + "=ABC-123");
        assertEquals("The license key ABC-123 is not valid. (this device's id: )", message());
        assertNull(PreferenceStorage.getString2(app, KEY));
        assertTrue(LocationTrackingUtil.hasLicense(app));
        // a key kept from before can be released; the server refuses and the key is dropped
        PreferenceStorage.setString(app, KEY, "OLD-1");
        // The screen is reopened so it picks up the stored key and enables the release item.
        main = open(ActivityMain.class, null);
        assertTrue(main.findPreference("setings_direct_purchase_release_key").isEnabled());
        HostScreens.step("click:Release license key");
        // The confirmation ends in "?", which message() would pass over, so it is awaited by its
        // exact text before OK is pressed.
        until("the confirmation", () -> "Are you sure you want to release this license so it can be used on another device?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        HostScreens.step("press:OK");
        assertEquals("The license key OLD-1 is not registered to this device. (this device's id: )", message());
        assertNull(PreferenceStorage.getString2(app, KEY));
    }

    @Test
    public void paidBuildOffersTheTrialInsteadOfTheKey() {
        // With freeBuild off, the direct-purchase category disappears and the buy item offers a
        // trial.
        BuildFlags.freeBuild = false;
        PreferenceActivity main = open(ActivityMain.class, null);
        assertNull(main.findPreference("directversioncategory"));
        assertEquals("Start a free trial", main.findPreference("settings_buy").getSummary());
    }

    /**
     * Two geofences, both Outside, go through filtering, a refused and an accepted rename, a wait
     * time, monitoring, an outside status change, the map, and deletion of both.
     */
    @Test
    public void geofenceListFiltersRenamesSetsWaitTimeMonitorsDeletesAndShowsTheMap() throws Exception {
        GeofenceDatabase database = GeofenceDatabase.getInstance(app);
        database.insertItem(new GeofenceRecord(app, "Home", 51.5, -0.12, 150));
        database.insertItem(new GeofenceRecord(app, "Work", 51.6, -0.1, 200));
        open(ActivityGeofences.class, null);
        assertEquals("Home - Outside;Work - Outside;", rows());
        // "OR" keeps Work and drops Home, so the filter ignores case; the empty filter that
        // follows brings both rows back.
        HostScreens.step("filter:OR");
        assertEquals("Work - Outside;", rows());
        HostScreens.step("filter:");
        HostScreens.step("menu:Home:Rename");
        // A name of only a space is refused with a toast, and the record keeps its name, since the
        // next menu step still finds Home.
        HostScreens.step("input: ");
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        HostScreens.step("menu:Home:Rename");
        HostScreens.step("input:Cottage");
        assertEquals("Cottage - Outside;Work - Outside;", rows());
        HostScreens.step("menu:Work:Set Wait Time");
        // The wait-time dialog shows 0 for a new record; entering 30 stores a loitering value of
        // 30.
        assertEquals("0", ((TextView) HostScreens.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.EditText.class)).getText().toString());
        HostScreens.step("input:30");
        assertEquals(30, database.findOneByName("Work").getLoitering());
        HostScreens.step("click:Start Monitoring");
        until("monitoring", () -> GeofenceReporting.isListening(app));
        // a status change from elsewhere refreshes the list
        GeofenceRecord work = database.findOneByName("Work");
        // The record is changed in the database behind the screen's back. The broadcast tells the
        // open list to reload, and idling the main looper delivers it before rows() reads.
        work.setStatus(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER);
        database.updateItem(work);
        Util.sendBroadcast(app, "com.example.autolocation.ACTION_GEOFENCE_STATUS_CHANGED");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cottage - Outside;Work - Inside;", rows());
        HostScreens.step("click:Work");
        // Clicking a row starts the map for that geofence; its text gives name, coordinates,
        // radius in metres and status.
        Intent map = started();
        open(ActivityMap.class, map);
        assertEquals("Work: 51.6, -0.1 radius 200.0 m, Inside\n", HostScreens.texts(HostScreens.current.findViewById(android.R.id.content)));
        // The list is reopened because open() replaced HostScreens.current with the map, and the
        // menu steps must act on the list.
        open(ActivityGeofences.class, null);
        HostScreens.step("menu:Work:Delete");
        HostScreens.step("menu:Cottage:Delete");
        assertEquals("", rows());
        // Deleting the last geofence leaves the geofence monitor not listening.
        assertFalse(GeofenceReporting.isListening(app));
        HostScreens.step("click:Map");
        open(ActivityMap.class, started());
        assertEquals("No geofences", HostScreens.texts(HostScreens.current.findViewById(android.R.id.content)));
    }

    /**
     * Writes a geofence entry and an error, sends one well-formed and one malformed communication,
     * and checks that each lands in its log tab; then the launcher-icon receiver disables the main
     * activity.
     */
    @Test
    public void logTabsAlertsCommunicationAndLauncherIcon() throws Exception {
        // the app's start clears the log in the background, once per version: let it finish first
        java.util.concurrent.CountDownLatch startup = new java.util.concurrent.CountDownLatch(1);
        // The latch is counted down by a runnable queued on the same background runner as the
        // startup work; the await gives up after 10 s.
        background.AppTasks.runInBackground(startup::countDown);
        startup.await(10, java.util.concurrent.TimeUnit.SECONDS);
        LocationTrackingUtil.logGeofence(app, "Entered Home");
        LocationTrackingUtil.alertError(app, "Can't connect");
        // The error alert is expected to post at least one notification.
        assertTrue(app.getSystemService(NotificationManager.class).getActiveNotifications().length > 0);
        Intent data = new Intent(app, ServiceCommunicate.class).putExtra("com.example.autoapps.EXTRA_DATA_TYPE", GeofenceRecord.class.getName());
        // Each service start copies data with its own payload and start id. The valid JSON is
        // logged as received, and the truncated "{name" is logged as an error.
        Robolectric.buildIntentService(ServiceCommunicate.class, new Intent(data).putExtra("com.example.autoapps.EXTRA_DATA", "{\"name\":\"Home\"}")).create().startCommand(0, 1);
        Robolectric.buildIntentService(ServiceCommunicate.class, new Intent(data).putExtra("com.example.autoapps.EXTRA_DATA", "{name")).create().startCommand(0, 2);
        // Communications are handled asynchronously, so the test waits until the Communication tab
        // exists before opening the log.
        until("the communications", () -> LogManager.get(app).getTabs().contains("Communication"));
        String log = HostScreens.texts(open(ActivityLogTabs.class, null).findViewById(android.R.id.content));
        // Each tab appears as a "== name ==" header followed by its entries, each indented by one
        // space.
        for (String line : new String[]{"== App-App Communication ==", " Received communication :com.fenvolia.autolocation.db.GeofenceRecord:{\"name\":\"Home\"}",
                "== Communication ==", " Error processing communication: {name", "== Errors ==", " Can't connect", "== Geofences ==", " Entered Home"}) {
            assertTrue(log, log.contains(line));
        }
        app.sendBroadcast(new Intent(app, BroadcastReceiverEnableDisableLauncherIcon.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper has delivered the broadcast, ActivityMain's component is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ActivityMain.class)));
    }

    /**
     * A true hasLicense is the locked state. The free build is locked until a direct-purchase
     * check is stored. The paid build is locked unless it is purchased, in a trial, or after a
     * licence check.
     */
    @Test
    public void licenceIsLockedUnlessPaidInTrialOrChecked() {
        assertTrue(LocationTrackingUtil.hasLicense(app));
        PreferenceStorage.setBoolean(app, "directpurchaselastlicensecheck", true);
        assertFalse(LocationTrackingUtil.hasLicense(app));
        BuildFlags.freeBuild = false;
        assertTrue(LocationTrackingUtil.hasLicense(app));
        PurchaseVerifier.setPurchasedForTest(true);
        assertFalse(LocationTrackingUtil.hasLicense(app));
        PurchaseVerifier.setPurchasedForTest(false);
        // The clock is set to now so the trial date can be compared with it: one day ahead
        // (86,400,000 ms) counts as a running trial, and one second behind as ended.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        UtilTrial.setTrialDateCache(System.currentTimeMillis() + 86_400_000L);
        assertFalse(LocationTrackingUtil.hasLicense(app));
        UtilTrial.setTrialDateCache(System.currentTimeMillis() - 1000);
        assertTrue(LocationTrackingUtil.hasLicense(app));
        // A stored licence check unlocks the paid build even though the trial has ended.
        PreferenceStorage.setBoolean(app, "lastlicensecheck", true);
        assertFalse(LocationTrackingUtil.hasLicense(app));
    }
}
