/*
 * Exercises the activity-recognition plugin under Robolectric. save() builds a config screen,
 * writes preference pairs into it and returns the result intent that the host would store.
 * monitor() fires that bundle through the FIRE_SETTING ordered broadcast and waits for the
 * background work. Conditions and events are evaluated by handing a saved intent to
 * QueryIntentFactory, which reads whatever report HostExample.sendActivities injected last. After
 * each test every registered update request is removed and the static foreground holder is
 * cleared, so no test inherits another test's monitoring.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.activity.ActivityConfigActivityReported;
import com.fenvolia.autolocation.activity.ActivityConfigActivityReportedEvent;
import com.fenvolia.autolocation.activity.ActivityConfigRequestActivityReport;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.ActivityReporting;
import app.location.LocationTrackingUtil;
import factory.QueryIntentFactory;

/**
 * The activity monitor action and the activity condition and event, each as Tasker and the device
 * run them: config screen, saved bundle, fire or query, activity results sent to the monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest {
    /**
     * The Robolectric application whose shadow records the permissions, notifications and
     * broadcasts that the asserts read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noUpdatesLeft() {
        // Update requests are keyed by their PendingIntent, and each one still registered is
        // removed here, so the next test starts with getRequestedUpdates() empty.
        for (PendingIntent updates : ActivityRecognitionApi.getRequestedUpdates().keySet()) ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(null, updates);
        // HostExample.foreground is static, so it is destroyed and nulled here or it would carry
        // into the next test.
        if (HostExample.foreground != null) HostExample.foreground.destroy();
        HostExample.foreground = null;
    }

    /**
     * settings alternate key and value and need an even length, since an odd count throws at
     * settings[i + 1]; the result intent is read only after finish().
     */
    private Intent save(Class<? extends Activity> screen, String... settings) {
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        for (int i = 0; i < settings.length; i += 2) HostExample.setPreference(activity, settings[i], settings[i + 1]);
        activity.finish();
        return shadowOf(activity).getResultIntent();
    }

    /** Fires the monitor action as Tasker does (state 0 stop, 1 start, 2 toggle). */
    private void monitor(String state, String... interval) throws Exception {
        // With no interval the pair is written with a null value. Below, a start with "60"
        // requests updates every 60000 ms, and a later toggle with null requests every 30000 ms.
        Intent saved = save(ActivityConfigRequestActivityReport.class, "pl_monitoringstate", state, "pl_activity_report_interval", interval.length > 0 ? interval[0] : null);
        // Restricted to this package and sent ordered, as the host fires a setting; answer[0] is
        // checked as the result code.
        Object[] answer = HostExample.sendOrdered(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName()).putExtras(saved));
        assertEquals(Activity.RESULT_OK, answer[0]);
        // Lets the task started by the fire finish, so the listening state and the requested
        // updates are settled before the asserts.
        HostExample.awaitBackground();
    }

    /**
     * Both the platform permission and the gms one are granted; before this, a start only posts
     * the no-permission notification.
     */
    private void permitted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    }

    /**
     * Produces the query-side plugin for the saved settings, which is evaluated against the last
     * injected report.
     */
    private IntentTaskerConditionPlugin query(Class<? extends Activity> screen, String... settings) {
        return new QueryIntentFactory(app).create(save(screen, settings));
    }

    private boolean condition(String... settings) {
        return query(ActivityConfigActivityReported.class, settings).isConditionSatisfied();
    }

    /**
     * A start without permission, a start at 60 s, two toggles and a stop: a toggle turns a
     * running monitor off and an idle one on, and both toggle-off and stop leave no request
     * behind.
     */
    @Test
    public void monitorStartsStopsAndToggles() throws Exception {
        monitor("1");
        assertFalse("no permission, no start", ActivityReporting.isListening(app));
        assertEquals("No Activity Recognition Permission", shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("noactivityrecognitionpermission", 0)).getContentTitle());
        permitted();
        monitor("1", "60");
        assertTrue(ActivityReporting.isListening(app));
        // The saved 60 seconds becomes the 60000 ms interval of the single registered request.
        assertEquals(60000L, (long) ActivityRecognitionApi.getRequestedUpdates().values().iterator().next());
        monitor("2");
        assertFalse(ActivityReporting.isListening(app));
        assertTrue(ActivityRecognitionApi.getRequestedUpdates().isEmpty());
        monitor("2");
        assertEquals(30000L, (long) ActivityRecognitionApi.getRequestedUpdates().values().iterator().next());
        monitor("0");
        assertFalse(ActivityReporting.isListening(app));
        assertTrue(ActivityRecognitionApi.getRequestedUpdates().isEmpty());
    }

    /**
     * One report, WALKING at 80 and STILL at 20, must ask the host to query the reported-activity
     * condition and fill its variables. The unindexed ones describe the first entry (type "7",
     * Walking, 80), and those ending in 2 the second (type "3", 20).
     */
    @Test
    public void activityUpdateBecomesTheLastProfileAndAsksTaskerToQuery() throws Exception {
        permitted();
        monitor("1");
        HostExample.sendActivities(app, "WALKING:80,STILL:20");
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(i.getAction())
                && ActivityConfigActivityReported.class.getName().equals(i.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY))));
        Bundle variables = query(ActivityConfigActivityReported.class).getTaskerVariables();
        assertEquals("7", variables.getString("%alactivity"));
        assertEquals("Walking", variables.getString("%alactivitydesc"));
        assertEquals("80", variables.getString("%alactivityconf"));
        assertEquals("3", variables.getString("%alactivities2"));
        assertEquals("20", variables.getString("%alactivityconfidences2"));
        // The foreground notification is rewritten from the same report.
        assertEquals("Activity: Walking with 80% certainty", HostExample.foregroundText(app));
    }

    /**
     * Both the condition and the event screen match a selected type that is in the report; a
     * selected type that was not reported does not match.
     */
    @Test
    public void conditionAndEventMatchByType() throws Exception {
        permitted();
        monitor("1");
        HostExample.sendActivities(app, "WALKING:80,STILL:20");
        assertTrue(condition("pl_walking", "true"));
        assertFalse(condition("pl_running", "true"));
        assertTrue(query(ActivityConfigActivityReportedEvent.class, "pl_walking", "true").isConditionSatisfied());
        // Tasker's own query stays behind the licence gate while unpaid
        Intent saved = save(ActivityConfigActivityReported.class, "pl_walking", "true");
        assertEquals(17, HostExample.sendOrdered(app, new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION").setPackage(app.getPackageName()).putExtras(saved))[0]);
    }

    /**
     * With walking selected and staying still ignored: WALKING plus RUNNING makes the condition
     * true, STILL alone keeps it true, RUNNING makes it false, and STILL again keeps it false.
     */
    @Test
    public void ignoredTypesKeepTheirStateAndTheLicenceFlagSkipsTheMinimum() throws Exception {
        permitted();
        monitor("1");
        Intent saved = save(ActivityConfigActivityReported.class, "pl_walking", "true", "pl_ignorestayingstill", "true");
        HostExample.sendActivities(app, "WALKING:80,RUNNING:10");
        assertTrue(new QueryIntentFactory(app).create(saved).isConditionSatisfied());
        // only an ignored type reported: the stored state of this condition (active) stays
        HostExample.sendActivities(app, "STILL:90");
        assertTrue(new QueryIntentFactory(app).create(saved).isConditionSatisfied());
        HostExample.sendActivities(app, "RUNNING:90");
        assertFalse(new QueryIntentFactory(app).create(saved).isConditionSatisfied());
        HostExample.sendActivities(app, "STILL:90");
        assertFalse(new QueryIntentFactory(app).create(saved).isConditionSatisfied());

        // while locked (unpaid) the flag skips the minimum: a selected type counts at any confidence
        assertTrue(LocationTrackingUtil.hasLicense(app));
        HostExample.sendActivities(app, "WALKING:10");
        assertTrue(condition("pl_walking", "true", "pl_minconfidence", "90"));
        assertFalse(condition("pl_running", "true"));
        // after a successful licence check the minimum (50 unless set) applies
        PreferenceStorage.setBoolean(app, "directpurchaselastlicensecheck", true);
        assertFalse(LocationTrackingUtil.hasLicense(app));
        HostExample.sendActivities(app, "WALKING:80,STILL:20");
        // Once unlocked, WALKING at 80 passes a minimum of 75 but not 90, and STILL at 20 fails
        // the default 50 but passes 15.
        assertTrue(condition("pl_walking", "true", "pl_minconfidence", "75"));
        assertFalse(condition("pl_walking", "true", "pl_minconfidence", "90"));
        assertFalse(condition("pl_stayingstill", "true"));
        assertTrue(condition("pl_stayingstill", "true", "pl_minconfidence", "15"));
    }
}
