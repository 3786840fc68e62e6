package com.fenvolia.autolocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import com.fenvolia.autolocation.activity.ActivityCompass;
import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverGeofenceReporting;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.ActivityConfigBackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;
import com.google.android.gms.location.Geofence;

import org.junit.Test;

import app.location.LocationTrackingUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import background.AppTasks;
import factory.QueryIntentFactory;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android would, and prints what started. With
 * -Dhost.config=<config screen class> it plays Tasker's part for that plug-in: opens the screen,
 * sets -Dhost.set.<key>=<value> as the user would, saves, prints the bundle, blurb and variables,
 * then fires the action or queries the condition/event and prints what comes back. Further rounds
 * use -Dhost.2.config / -Dhost.2.set.<key> ...; -Dhost.N.transition=enter|exit|dwell:<geofence>
 * sends that geofence transition as the device would, before the round's fire or query.
 * Background-service actions run in their service; -Dhost.N.wait=<ms> lets it work that long,
 * -Dhost.N.track=<name>:<lat>,<lon>,<accuracy>;... saves a track as the location monitor does,
 * -Dhost.N.heading=<degrees>,... gives the sensors' readings after the round (Tasker queries again
 * when asked), -Dhost.N.compass=<first>,<second> marks two headings on the compass screen.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false [-D...]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final String[][] EDIT_ACTIONS = {
            {"com.twofortyfouram.locale.intent.action.EDIT_SETTING", "action"},
            {"com.twofortyfouram.locale.intent.action.EDIT_CONDITION", "condition"},
            {"net.dinglisch.android.tasker.ACTION_EDIT_EVENT", "event"}};

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Package: " + app.getPackageName());
        System.out.println("App name: " + app.getApplicationInfo().loadLabel(app.getPackageManager()));
        System.out.println("Job manager: " + CommonApplication.getJobManager());
        System.out.println("App scope: " + CommonApplication.getAppComponent());
        CountDownLatch startup = new CountDownLatch(1);
        AppTasks.runInBackground(startup::countDown);
        System.out.println("Startup tasks finished: " + startup.await(10, TimeUnit.SECONDS));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        addSensors(app);
        String config = null;
        for (int round = 1; ; round++) {
            String prefix = round == 1 ? "host." : "host." + round + ".";
            if (!hasProperties(prefix)) break;
            config = System.getProperty(prefix + "config", config);
            if (config == null) break;
            runRound(app, round, prefix, config);
        }
    }

    private static boolean hasProperties(String prefix) {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix) && (prefix.equals("host.") ? !name.matches("host\\.\\d+\\..*") : true)) return true;
        }
        return false;
    }

    private static void runRound(Application app, int round, String prefix, String config) throws Exception {
        Class<? extends Activity> screen = Class.forName(config.contains(".") ? config : "com.fenvolia.autolocation.activity." + config).asSubclass(Activity.class);
        String kind = null;
        Intent edit = null;
        for (String[] editAction : EDIT_ACTIONS) {
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(editAction[0]).setPackage(app.getPackageName()), 0)) {
                if (info.activityInfo.name.equals(screen.getName())) {
                    edit = new Intent(editAction[0]).setClassName(app, screen.getName());
                    kind = editAction[1];
                }
            }
        }
        System.out.println("\n== Round " + round + ": " + screen.getSimpleName() + " (" + kind + ", " + (edit == null ? "no Tasker edit action" : edit.getAction()) + ")");
        if (edit == null) throw new AssertionError("The manifest registers no Tasker edit action for " + screen.getName());
        LogManager.get(app).clear();
        Activity activity = Robolectric.buildActivity(screen, edit).setup().get();
        if (System.getProperty(prefix + "compass") != null) useCompass(activity, System.getProperty(prefix + "compass"));
        Properties properties = System.getProperties();
        for (String name : new TreeSet<>(properties.stringPropertyNames())) {
            if (!name.startsWith(prefix + "set.")) continue;
            String key = name.substring((prefix + "set.").length());
            String value = properties.getProperty(name);
            setPreference(activity, key, value);
        }
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK && activity instanceof ActivityConfigBackgroundServiceBase) {
            System.out.println("Saved: canceled by the licence gate (\"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\"); behind it:");
            Field lite = ActivityConfigBackgroundServiceBase.class.getDeclaredField("lite");
            lite.setAccessible(true);
            lite.set(activity, false);
            activity.finish();
        }
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("Saved: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "canceled"));
        if (result == null) return;
        Bundle bundle = result.getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE);
        System.out.println("Bundle:");
        for (String key : new TreeSet<>(bundle.keySet())) System.out.println("  " + key + " = " + bundle.get(key));
        System.out.println("Blurb:\n  " + String.valueOf(result.getStringExtra(IntentTaskerPlugin.EXTRA_BLURB)).replace("\n", "\n  "));
        String[] variables = result.getStringArrayExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES");
        if (variables != null) {
            System.out.println("Variables:");
            for (String variable : variables) System.out.println("  " + variable.split("\n")[0]);
        }
        if (result.hasExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT")) {
            System.out.println("Tasker waits (ms): " + result.getIntExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT", 0));
        }
        String transition = System.getProperty(prefix + "transition");
        if (transition != null) sendTransition(app, transition);
        if (System.getProperty(prefix + "track") != null) saveTrack(app, System.getProperty(prefix + "track"));
        Intent tasker = new Intent("action".equals(kind) ? "com.twofortyfouram.locale.intent.action.FIRE_SETTING" : "com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setPackage(app.getPackageName())
                .putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, bundle)
                .putExtra(IntentTaskerPlugin.EXTRA_BLURB, result.getStringExtra(IntentTaskerPlugin.EXTRA_BLURB));
        fireOrQuery(app, kind, tasker);
        Location shown = null;
        for (long until = System.currentTimeMillis() + Long.getLong(prefix + "wait", 0); ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Location device = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (device != null && (shown == null || device.getElapsedRealtimeNanos() != shown.getElapsedRealtimeNanos())) {
                System.out.println("Device location: " + device.getLatitude() + ", " + device.getLongitude() + " (accuracy " + device.getAccuracy() + ")");
            }
            shown = device == null ? shown : device;
            runServices(app);
            if (System.currentTimeMillis() >= until) break;
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " - " + notification.extras.get(Notification.EXTRA_TEXT));
        }
        for (String heading : System.getProperty(prefix + "heading", "").split(",")) {
            if (heading.isEmpty()) continue;
            shadowOf(app).clearBroadcastIntents();
            sendHeading(app, Integer.parseInt(heading.trim()));
            System.out.println("Sensors read heading " + heading);
            for (Intent sent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (!IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(sent.getAction())) continue;
                System.out.println("Tasker asked to query " + sent.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY));
                if (!"action".equals(kind)) fireOrQuery(app, kind, tasker);
            }
        }
        for (String tab : LogManager.get(app).getTabs()) {
            for (String entry : LogManager.get(app).getEntries(tab)) System.out.println("Log " + tab + ": " + entry);
        }
    }

    private static void fireOrQuery(Application app, String kind, Intent tasker) {
        System.out.println(("action".equals(kind) ? "Fire" : "Query") + " (" + tasker.getAction() + ")" + ("action".equals(kind) ? "" : ", licence " + (LocationTrackingUtil.hasLicense(app) ? "locked" : "unlocked")) + ":");
        printAnswer(sendOrdered(app, tasker));
        if (!"action".equals(kind)) {
            IntentTaskerConditionPlugin plugin = new QueryIntentFactory(app).create(tasker);
            boolean satisfied = plugin.isConditionSatisfied();
            System.out.println("Behind the licence gate, the plug-in's own answer: " + (satisfied ? "satisfied" : "unsatisfied"));
            printVariables(plugin.getTaskerVariables());
        }
    }

    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Runs the services the app started, as Android would: a started service gets each intent;
     * one that stopped itself is destroyed.
     */
    static void runServices(Context context) throws Exception {
        services.values().removeIf(service -> service.get().getApplication() != context.getApplicationContext());
        for (Intent started; (started = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
            ServiceController<? extends Service> service = services.get(name);
            service.withIntent(started).startCommand(0, 0);
            if (!shadowOf(service.get()).isStoppedBySelf()) continue;
            services.remove(name).destroy();
            System.out.println("Service " + name.substring(name.lastIndexOf('.') + 1) + " stopped");
        }
    }

    /**
     * The device's accelerometer and magnetometer.
     */
    static void addSensors(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * The readings of a device lying flat, heading the given degrees from magnetic north.
     */
    static void sendHeading(Context context, int degrees) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        double radians = Math.toRadians(degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(System.nanoTime()).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{(float) (-30 * Math.sin(radians)), (float) (30 * Math.cos(radians)), -40f}).setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user opens the compass from the screen, marks the two headings as the device turns, and
     * taps Done.
     */
    static void useCompass(Activity screen, String marks) {
        Preference compass = ((android.preference.PreferenceActivity) screen).findPreference(screen.getString(R.string.key_compass));
        compass.getOnPreferenceClickListener().onPreferenceClick(compass);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityCompass activity = Robolectric.buildActivity(ActivityCompass.class, opened).setup().get();
        String[] headings = marks.split(",");
        sendHeading(screen, Integer.parseInt(headings[0].trim()));
        activity.findViewById(R.id.button_mark_first).performClick();
        sendHeading(screen, Integer.parseInt(headings[1].trim()));
        activity.findViewById(R.id.button_mark_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Compass marked " + ((android.widget.TextView) activity.findViewById(R.id.text_saved_heading_one)).getText() + " and " + ((android.widget.TextView) activity.findViewById(R.id.text_saved_heading_two)).getText());
        activity.findViewById(R.id.button_done).performClick();
        shadowOf(screen).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * Saves a track as the location monitor does, one fix after another.
     */
    static void saveTrack(Context context, String track) throws InterruptedException {
        String[] nameAndFixes = track.split(":", 2);
        for (String fix : nameAndFixes[1].split(";")) {
            String[] values = fix.split(",");
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(values[0]));
            location.setLongitude(Double.parseDouble(values[1]));
            location.setAccuracy(Float.parseFloat(values[2]));
            LocationTrackingUtil.addLocationToTracking(context, location, nameAndFixes[0]);
            Thread.sleep(200);
        }
        System.out.println("Location monitor saved track " + nameAndFixes[0]);
    }

    static void setPreference(Activity activity, String key, String value) {
        Preference preference = ((android.preference.PreferenceActivity) activity).findPreference(key);
        if (preference == null) throw new AssertionError("No setting " + key + " on " + activity.getClass().getSimpleName());
        if (preference instanceof ListPreference && ((ListPreference) preference).findIndexOfValue(value) < 0) {
            // the user picks an entry by its label
            ListPreference list = (ListPreference) preference;
            for (int i = 0; list.getEntries() != null && i < list.getEntries().length; i++) {
                if (list.getEntries()[i].toString().equals(value)) value = list.getEntryValues()[i].toString();
            }
        }
        Object newValue = preference instanceof CheckBoxPreference ? (Object) Boolean.parseBoolean(value) : value;
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        boolean accepted = listener == null || listener.onPreferenceChange(preference, newValue);
        if (accepted) {
            if (preference instanceof CheckBoxPreference) ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
            else if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
            else if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText(value);
        }
        System.out.println("Set " + key + " = " + value + (accepted ? "" : " (refused by the screen)"));
    }

    /**
     * The geofence transition the device would send for the named geofence.
     */
    static void sendTransition(Context context, String transition) {
        String[] parts = transition.split(":", 2);
        int type = parts[0].equals("enter") ? Geofence.GEOFENCE_TRANSITION_ENTER : parts[0].equals("dwell") ? Geofence.GEOFENCE_TRANSITION_DWELL : Geofence.GEOFENCE_TRANSITION_EXIT;
        GeofenceRecord geofence = GeofenceDatabase.getInstance(context).findOneByName(parts[1]);
        if (geofence == null) throw new AssertionError("No geofence " + parts[1]);
        context.sendBroadcast(new Intent(context, BroadcastReceiverGeofenceReporting.class)
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new String[]{geofence.getId()}));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Device sent geofence transition " + parts[0] + " for " + parts[1]);
    }

    /**
     * Sends Tasker's ordered broadcast and returns {result code, result extras}.
     */
    static Object[] sendOrdered(Context context, Intent intent) {
        Object[] answer = new Object[2];
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultCode();
                answer[1] = getResultExtras(true);
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static void printAnswer(Object[] answer) {
        int code = (Integer) answer[0];
        String name = code == -1 ? "OK" : code == 1 ? "FAILED" : code == 2 ? "PENDING" : code == 16 ? "SATISFIED" : code == 17 ? "UNSATISFIED" : code == 18 ? "UNKNOWN" : "none";
        System.out.println("  result code: " + code + " (" + name + ")");
        printVariables(((Bundle) answer[1]).getBundle(IntentTaskerPlugin.EXTRA_VARIABLES));
    }

    private static void printVariables(Bundle variables) {
        if (variables == null || variables.isEmpty()) {
            System.out.println("  no variables");
            return;
        }
        for (String name : new TreeSet<>(variables.keySet())) System.out.println("  " + name + " = " + variables.get(name));
    }
}
