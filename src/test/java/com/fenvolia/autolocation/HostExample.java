package com.fenvolia.autolocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverGeofenceReporting;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.log.LogManager;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Notification;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;

import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverFullVersionUnlocked;
import com.fenvolia.autolocation.service.ServiceForeground;
import com.fenvolia.common.PreferenceStorage;
import com.google.android.gms.location.GeofenceStatusCodes;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import background.BackgroundRunner;
import org.greenrobot.eventbus.EventBus;

import app.location.LocationTrackingUtil;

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
 * sends that geofence transition as the device would, before the round's fire or query
 * (not-available: the error of a stopped geofence service); -Dhost.N.send=boot|unlocked|offline|online[:<geofence>]
 * sends that system broadcast; -Dhost.pref.<key>=true|false sets an app setting first.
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
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("host.pref.")) PreferenceStorage.setBoolean(app, name.substring(10), Boolean.getBoolean(name));
        }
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
        Properties properties = System.getProperties();
        for (String name : new TreeSet<>(properties.stringPropertyNames())) {
            if (!name.startsWith(prefix + "set.")) continue;
            String key = name.substring((prefix + "set.").length());
            String value = properties.getProperty(name);
            setPreference(activity, key, value);
        }
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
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
        if (System.getProperty(prefix + "send") != null) sendSystemBroadcast(app, System.getProperty(prefix + "send"));
        Intent tasker = new Intent("action".equals(kind) ? "com.twofortyfouram.locale.intent.action.FIRE_SETTING" : "com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setPackage(app.getPackageName())
                .putExtra(IntentTaskerPlugin.EXTRA_BUNDLE, bundle)
                .putExtra(IntentTaskerPlugin.EXTRA_BLURB, result.getStringExtra(IntentTaskerPlugin.EXTRA_BLURB));
        System.out.println(("action".equals(kind) ? "Fire" : "Query") + " (" + tasker.getAction() + ")" + ("action".equals(kind) ? "" : ", licence " + (LocationTrackingUtil.hasLicense(app) ? "locked" : "unlocked")) + ":");
        printAnswer(sendOrdered(app, tasker));
        followForegroundService(app);
        if (!"action".equals(kind)) {
            IntentTaskerConditionPlugin plugin = new QueryIntentFactory(app).create(tasker);
            boolean satisfied = plugin.isConditionSatisfied();
            System.out.println("Behind the licence gate, the plug-in's own answer: " + (satisfied ? "satisfied" : "unsatisfied"));
            printVariables(plugin.getTaskerVariables());
        }
        for (String tab : LogManager.get(app).getTabs()) {
            for (String entry : LogManager.get(app).getEntries(tab)) System.out.println("Log " + tab + ": " + entry);
        }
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

    /**
     * Android's part for the "Monitoring" foreground service: waits for the app's background work,
     * starts or stops the service as the app asked, and prints its notification.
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
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (foreground == null && ServiceForeground.class.getName().equals(started.getComponent().getClassName())) foreground = Robolectric.buildService(ServiceForeground.class, started).create();
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            if (foreground != null && ServiceForeground.class.getName().equals(stopped.getComponent().getClassName())) {
                foreground.destroy();
                foreground = null;
            }
        }
        String text = foreground == null ? null : shadowOf(foreground.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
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
