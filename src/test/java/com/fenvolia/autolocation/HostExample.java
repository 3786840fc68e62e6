package com.fenvolia.autolocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.fenvolia.autolocation.activity.ActivityCompass;
import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverGeofenceReporting;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.ActivityConfigBackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;
import com.google.android.gms.location.ActivityRecognitionApi;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverFullVersionUnlocked;
import com.fenvolia.autolocation.service.ServiceForeground;
import com.fenvolia.common.PreferenceStorage;
import com.google.android.gms.location.GeofenceStatusCodes;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import background.BackgroundRunner;
import org.greenrobot.eventbus.EventBus;

import app.location.ActivityReporting;
import app.location.LocationTrackingUtil;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import background.AppTasks;
import factory.QueryIntentFactory;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import localserver.LocalWebServices;
import maps.places.LocationLookup;

/**
 * Starts the app under Robolectric, as Android would, and prints what started. With
 * -Dhost.config=<config screen class> it plays Tasker's part for that plug-in: opens the screen,
 * sets -Dhost.set.<key>=<value> as the user would, saves, prints the bundle, blurb and variables,
 * then fires the action or queries the condition/event and prints what comes back. Further rounds
 * use -Dhost.2.config / -Dhost.2.set.<key> ...; -Dhost.N.transition=enter|exit|dwell:<geofence>
 * sends that geofence transition as the device would, before the round's fire or query
 * (not-available: the error of a stopped geofence service);
 * -Dhost.N.activity=<type>:<confidence>,... (e.g. WALKING:80,STILL:20) sends that activity result.
 * -Dhost.N.location=lat,lon[,accuracy[,altitude,speed,bearing]] is the round's location fix (with
 * -Dhost.N.fixage=<seconds> an older one), given as soon as the app asks for a location (a screen's
 * one-shot request, a fire waiting for one), else after the fire or before the query;
 * -Dhost.N.send=boot|unlocked|offline|online[:<geofence>] sends that system broadcast;
 * -Dhost.N.pref.<key>=<value> sets an app setting before the round. Started IntentServices run as
 * Android runs them; the "Monitoring" notification is printed after each round.
 * Background-service actions run in their service; -Dhost.N.wait=<ms> lets it work that long,
 * -Dhost.N.track=<name>:<lat>,<lon>,<accuracy>;... saves a track as the location monitor does,
 * -Dhost.N.heading=<degrees>,... gives the sensors' readings after the round (Tasker queries again
 * when asked), -Dhost.N.compass=<first>,<second> marks two headings on the compass screen.
 * -Dhost.screen=<activity class> then opens one of the app's screens (HostScreens).
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false [-D...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
// the screens are saved as Android draws them
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    static final String COMPLETE = "com.fenvolia.autolocation.host.COMPLETE";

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        addSensors(app);
        // the maps look-ups reach the web services' stand-in through their setting; the device's
        // geocoder knows -Dhost.address.N=<lat>|<lng>|<address line>|<locality>|<postal code>|<country code>|<country>
        PreferenceStorage.setString(app, LocationLookup.MAPS_API_SETTING, LocalWebServices.get().urlFor("https://maps.googleapis.com/"));
        for (String name : new TreeSet<>(System.getProperties().stringPropertyNames())) {
            if (name.startsWith("host.address.")) DeviceGeocoder.ADDRESSES.add(DeviceGeocoder.address(System.getProperty(name)));
        }
        String config = null;
        for (int round = 1; ; round++) {
            String prefix = round == 1 ? "host." : "host." + round + ".";
            if (!hasProperties(prefix)) break;
            config = System.getProperty(prefix + "config", config);
            if (config == null) break;
            runRound(app, round, prefix, config);
        }
        HostScreens.run(app);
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
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith(prefix + "pref.")) continue;
            String key = name.substring((prefix + "pref.").length()), value = System.getProperty(name);
            if (value.matches("true|false")) PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, Boolean.parseBoolean(value)).commit();
            else PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
        }
        List<Object> listeners = new ArrayList<>(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners());
        Activity activity = Robolectric.buildActivity(screen, edit).setup().get();
        if (System.getProperty(prefix + "compass") != null) useCompass(activity, System.getProperty(prefix + "compass"));
        String location = System.getProperty(prefix + "location");
        Location fix = location == null ? null : fix(location, Integer.parseInt(System.getProperty(prefix + "fixage", "0")));
        if (fix != null && !listeners.containsAll(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners())) {
            // the screen asked for a location
            fix = sendFix(app, fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        String activities = System.getProperty(prefix + "activity");
        if (activities != null) sendActivities(app, activities);
        if (System.getProperty(prefix + "send") != null) sendSystemBroadcast(app, System.getProperty(prefix + "send"));
        if (System.getProperty(prefix + "track") != null) saveTrack(app, System.getProperty(prefix + "track"));
        if (!"action".equals(kind) && fix != null) runDevice(app, fix, null);
        Intent tasker = new Intent("action".equals(kind) ? "com.twofortyfouram.locale.intent.action.FIRE_SETTING" : "com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setPackage(app.getPackageName())
                .putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, bundle)
                .putExtra(IntentTaskerPlugin.EXTRA_BLURB, result.getStringExtra(IntentTaskerPlugin.EXTRA_BLURB))
                .putExtra("net.dinglisch.android.extras.PLUGIN_COMPLETION_INTENT", new Intent(COMPLETE).toUri(Intent.URI_INTENT_SCHEME));
        System.out.println(("action".equals(kind) ? "Fire" : "Query") + " (" + tasker.getAction() + ")" + ("action".equals(kind) ? "" : ", licence " + (LocationTrackingUtil.hasLicense(app) ? "locked" : "unlocked")) + ":");
        if ("action".equals(kind)) {
            fire(app, tasker, fix);
            awaitBackground();
            if (config.endsWith("RequestActivityReport")) System.out.println("Activity monitor: " + (ActivityReporting.isListening(app) ? "on, updates every (ms) " + ActivityRecognitionApi.getRequestedUpdates().values() : "off"));
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("Started activity: " + started.getAction() + " " + started.getData());
            }
            org.robolectric.shadows.ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
            for (String provider : app.getSystemService(LocationManager.class).getAllProviders()) {
                // a cancelled PendingIntent (a stopped monitor's) gets nothing more
                if (locations.getLocationUpdatePendingIntents(provider).stream().allMatch(updates -> shadowOf(updates).isCanceled()) && locations.getLocationUpdateListeners(provider).isEmpty()) continue;
                for (Object request : locations.getLocationRequests(provider)) System.out.println("Location request (" + provider + "): " + request);
            }
        } else {
            query(app, tasker);
        }
        Location shown = null;
        for (long until = System.currentTimeMillis() + Long.getLong(prefix + "wait", 0); ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Location device = app.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (device != null && (shown == null || device.getTime() != shown.getTime())) {
                System.out.println("Device location: " + device.getLatitude() + ", " + device.getLongitude() + " (accuracy " + device.getAccuracy() + ")");
            }
            shown = device == null ? shown : device;
            runStartedServices(app);
            if (System.currentTimeMillis() >= until) break;
        }
        followForegroundService(app);
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!"monitoring".equals(notification.getChannelId())) System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " - " + notification.extras.get(Notification.EXTRA_TEXT));
        }
        for (String heading : System.getProperty(prefix + "heading", "").split(",")) {
            if (heading.isEmpty()) continue;
            shadowOf(app).clearBroadcastIntents();
            sendHeading(app, Integer.parseInt(heading.trim()));
            System.out.println("Sensors read heading " + heading);
            for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (!IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(sent.getAction())) continue;
                System.out.println("Tasker asked to query " + sent.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY));
                if (!"action".equals(kind)) query(app, tasker);
            }
        }
        for (String tab : LogManager.get(app).getTabs()) {
            for (String entry : LogManager.get(app).getEntries(tab)) System.out.println("Log " + tab + ": " + entry);
        }
    }

    private static void query(Application app, Intent tasker) {
        printAnswer(sendOrdered(app, tasker));
        IntentTaskerConditionPlugin plugin = new QueryIntentFactory(app).create(tasker);
        boolean satisfied = plugin.isConditionSatisfied();
        System.out.println("Behind the licence gate, the plug-in's own answer: " + (satisfied ? "satisfied" : "unsatisfied"));
        printVariables(plugin.getTaskerVariables());
    }

    /**
     * Fires as Tasker does, with its completion intent, and plays Android's part (the fix too) till
     * the app is done; returns Tasker's answer {result code, extras}: the completion's when the
     * app answered later (PENDING).
     */
    static Object[] fire(Application app, Intent tasker, Location fix) throws Exception {
        Object[] completion = new Object[2];
        String done = "host.FIRE_DONE_" + SystemClock.uptimeMillis();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completion[1] = intent.getExtras();
                completion[0] = intent.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0);
            }
        }, new IntentFilter(done), Context.RECEIVER_NOT_EXPORTED);
        Object[] answer = sendOrdered(app, tasker.putExtra("net.dinglisch.android.extras.PLUGIN_COMPLETION_INTENT", new Intent(done).toUri(Intent.URI_INTENT_SCHEME)));
        printAnswer(answer);
        if (!answer[0].equals(2)) {
            runDevice(app, fix, null);
            return answer;
        }
        runDevice(app, fix, completion);
        System.out.println("Completed (the app's service told Tasker):");
        printAnswer(completion);
        return completion;
    }

    /** A fix as the device gives it, with the given fields; its time is set when it is sent. */
    static Location fix(String fields, int ageSeconds) {
        String[] values = fields.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(values[0]));
        location.setLongitude(Double.parseDouble(values[1]));
        if (values.length > 2) location.setAccuracy(Float.parseFloat(values[2]));
        if (values.length > 5) {
            location.setAltitude(Double.parseDouble(values[3]));
            location.setSpeed(Float.parseFloat(values[4]));
            location.setBearing(Float.parseFloat(values[5]));
        }
        location.setTime(-ageSeconds * 1000L);
        return location;
    }

    private static int fixes;

    /**
     * The device reports the fix now (less its age) from the provider the app asked (else GPS);
     * fixes come ten minutes apart on the device's clock, so a request's interval lets each one
     * through. Returns null.
     */
    static Location sendFix(Context context, Location fix) {
        fix.setTime(System.currentTimeMillis() + fix.getTime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 600_000_000_000L);
        org.robolectric.shadows.ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locations.getLocationUpdateListeners(provider).isEmpty() || !locations.getLocationUpdatePendingIntents(provider).isEmpty()) fix.setProvider(provider);
        }
        locations.simulateLocation(fix);
        System.out.println("Device sent location " + fix.getLatitude() + "," + fix.getLongitude() + " (" + fix.getProvider() + ", " + (System.currentTimeMillis() - fix.getTime()) / 1000 + " s old)");
        return null;
    }

    /**
     * Android's part while the app works: runs the IntentServices it starts, gives the fix once the
     * app waits for one (or has nothing running), until all is done and the completion (if awaited)
     * came.
     */
    static void runDevice(Application app, Location fix, Object[] completion) throws Exception {
        List<Service> running = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Class<?> service = Class.forName(started.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) running.add(Robolectric.buildService(service.asSubclass(Service.class), started).create().startCommand(0, 1).get());
                else if (service == ServiceForeground.class) keepForeground(app, started);
                else runService(app, started);
            }
            running.removeIf(service -> shadowOf(service).getStopSelfId() == 1);
            if (fix != null && (running.isEmpty() || appWaits())) {
                fix = sendFix(app, fix);
            } else if (fix == null && running.isEmpty() && (completion == null || completion[0] != null)) {
                return;
            }
        }
        throw new AssertionError("The app is still working or waiting: " + running);
    }

    /** True when a thread of the app waits in a CallbackTask for its callback (e.g. a location). */
    private static boolean appWaits() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals(CallbackTask.class.getName()) && stack[i - 1].getMethodName().equals("await")) return true;
            }
        }
        return false;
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
        if (parts[0].equals("not-available")) {
            context.sendBroadcast(new Intent(context, BroadcastReceiverGeofenceReporting.class).putExtra("com.google.android.location.intent.extra.error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Device sent geofence error GEOFENCE_NOT_AVAILABLE");
            return;
        }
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
     * The activity result the device would send (e.g. WALKING:80,STILL:20) to the PendingIntent
     * the activity monitor registered; prints the foreground notification that follows.
     */
    static void sendActivities(Application app, String activities) throws Exception {
        String[] items = activities.split(",");
        int[] types = new int[items.length], confidences = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split(":");
            types[i] = parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : DetectedActivity.class.getField(parts[0].toUpperCase()).getInt(null);
            confidences[i] = Integer.parseInt(parts[1]);
        }
        if (ActivityRecognitionApi.getRequestedUpdates().isEmpty()) throw new AssertionError("No activity updates requested: start the activity monitor first");
        runStartedServices(app);
        String before = foregroundText(app);
        int sent = shadowOf(app).getBroadcastIntents().size();
        for (PendingIntent pendingIntent : ActivityRecognitionApi.getRequestedUpdates().keySet()) {
            pendingIntent.send(app, 0, new Intent().putExtra("com.google.android.gms.location.extra.ACTIVITY_TYPES", types)
                    .putExtra("com.google.android.gms.location.extra.ACTIVITY_CONFIDENCES", confidences));
        }
        runStartedServices(app);
        System.out.println("Device sent activities " + activities);
        for (Intent intent : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
            if (IntentTaskerPlugin.ACTION_REQUEST_QUERY.equals(intent.getAction())) System.out.println("Tasker asked to query " + intent.getStringExtra(IntentTaskerPlugin.EXTRA_ACTIVITY));
        }
        String text = before;
        for (int i = 0; i < 200 && String.valueOf(text).equals(before); i++, Thread.sleep(10)) text = foregroundText(app);
        System.out.println("Foreground notification: " + text);
    }

    /** The text of the monitoring service's foreground notification, or null. */
    static String foregroundText(Context context) {
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("monitoring".equals(notification.getChannelId())) return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    /** Android's part for the services the app started: an IntentService handles its intent, others run. */
    static void runStartedServices(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (type == ServiceForeground.class) {
                keepForeground(app, intent);
                continue;
            }
            if (!IntentService.class.isAssignableFrom(type)) {
                runService(app, intent);
                continue;
            }
            Service service = Robolectric.buildService(type, intent).create().get();
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the work a Tasker action hands to the background runner when fired on the main thread. */
    static void awaitBackground() throws Exception {
        Field field = BackgroundRunner.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        do Thread.sleep(20); while (executor.getActiveCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A system broadcast as Android sends it: boot done, full version unlocked, or connectivity lost
     * or back (Robolectric's network turned off or on first; online:<geofence> then locates the
     * device at that geofence).
     */
    static void sendSystemBroadcast(Context context, String event) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        if (event.equals("offline")) shadowOf(connectivity).setActiveNetworkInfo(null);
        // network location on, so the app's balanced request is served by the network provider
        if (event.startsWith("online:")) shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (event.startsWith("online")) shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String action = event.equals("boot") ? Intent.ACTION_BOOT_COMPLETED : event.equals("unlocked") ? BroadcastReceiverFullVersionUnlocked.ACTION_FULL_VERSION_UNLOCKED : ConnectivityManager.CONNECTIVITY_ACTION;
        context.sendBroadcast(new Intent(action).setPackage(event.startsWith("o") ? null : context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("System sent " + action);
        if (event.startsWith("online:")) {
            // the fresh location the app asks for: the device is at the centre of that geofence
            GeofenceRecord geofence = GeofenceDatabase.getInstance(context).findOneByName(event.substring(7));
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(geofence.getLatitude());
            location.setLongitude(geofence.getLongitude());
            location.setAccuracy(20);
            location.setTime(System.currentTimeMillis());
            shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Device located at " + event.substring(7));
        }
    }

    static ServiceController<ServiceForeground> foreground;

    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Android's part for a started service that runs till it stops: it gets each intent; one that
     * stopped itself is destroyed.
     */
    static void runService(Application app, Intent started) throws Exception {
        services.values().removeIf(service -> service.get().getApplication() != app);
        String name = started.getComponent().getClassName();
        if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
        ServiceController<? extends Service> service = services.get(name);
        service.withIntent(started).startCommand(0, 0);
        if (!shadowOf(service.get()).isStoppedBySelf()) return;
        services.remove(name).destroy();
        System.out.println("Service " + name.substring(name.lastIndexOf('.') + 1) + " stopped");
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

    /** The "Monitoring" service runs once, till it is stopped (one an earlier test left ends first). */
    static void keepForeground(Application app, Intent intent) {
        if (foreground != null && foreground.get().getApplication() == app) return;
        if (foreground != null) foreground.destroy();
        foreground = Robolectric.buildService(ServiceForeground.class, intent).create();
    }

    /**
     * Android's part for the "Monitoring" foreground service: waits for the app's background work,
     * runs the services it started, stops the "Monitoring" one as the app asked, and prints its notification.
     */
    static String followForegroundService(Application app) throws Exception {
        Field runner = BackgroundRunner.class.getDeclaredField("executor"), bus = EventBus.class.getDeclaredField("executorService");
        runner.setAccessible(true);
        bus.setAccessible(true);
        ThreadPoolExecutor[] executors = {(ThreadPoolExecutor) runner.get(null), (ThreadPoolExecutor) bus.get(EventBus.getDefault())};
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = executors[0].getActiveCount() + executors[1].getActiveCount() > 0 ? 0 : quiet + 1;
        }
        runStartedServices(app);
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            if (foreground != null && ServiceForeground.class.getName().equals(stopped.getComponent().getClassName())) {
                foreground.destroy();
                foreground = null;
            }
        }
        String text = foreground == null ? null : foregroundText(app);
        System.out.println("Monitoring notification: " + (text == null ? "none" : text.replace("\n", " | ")));
        return text;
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

    /**
     * Runs the service an action was handed to (the last started with Tasker's fire intent) as
     * Android would; returns {result code, extras} of the completion intent it sends Tasker, or null.
     */
    static Object[] runFireService(Context context) throws Exception {
        Intent service = null;
        for (Intent started; (started = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(started.getAction())) service = started;
        }
        if (service == null) return null;
        Object[] answer = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        BroadcastReceiver tasker = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0);
                answer[1] = intent.getExtras();
                done.countDown();
            }
        };
        context.registerReceiver(tasker, new IntentFilter(COMPLETE), Context.RECEIVER_EXPORTED);
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !done.await(50, TimeUnit.MILLISECONDS); i++) shadowOf(Looper.getMainLooper()).idle();
        context.unregisterReceiver(tasker);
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
        for (String name : new TreeSet<>(variables.keySet())) {
            java.io.File file = new java.io.File(String.valueOf(variables.get(name)));
            System.out.println("  " + name + " = " + variables.get(name) + (file.isFile() ? " (" + file.length() + " bytes)" : ""));
        }
    }
}
