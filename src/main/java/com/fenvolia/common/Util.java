package com.fenvolia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fenvolia.log.ActivityLogTabs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.functional.ArgRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers shared by the whole app.
 */
public final class Util {
    private static final String TAG = "AutoLocation";

    private Util() {
    }

    public static void setExceptionHandler(ArgRunnable handler) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                handler.run(throwable);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void handleException(Context context, Throwable throwable) {
        Log.e(TAG, "Exception", throwable);
        reportError(throwable);
    }

    public static void reportError(Throwable throwable) {
        reportError(CommonApplication.getContext(), Log.getStackTraceString(throwable));
    }

    public static void reportError(Context context, String message) {
        Log.e(TAG, message);
        if (context != null) {
            ActivityLogTabs.log(context, message, false, 0, ActivityLogTabs.TAB_ERRORS);
        }
    }

    /**
     * Runs the code the first time a key is seen; the key is then remembered.
     */
    public static void runOnce(Context context, String key, Runnable runnable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = "runonce_" + key;
        if (preferences.getBoolean(prefKey, false)) {
            return;
        }
        preferences.edit().putBoolean(prefKey, true).commit();
        runnable.run();
    }

    public static void runOnce(Context context, String key, Function0<Unit> block) {
        runOnce(context, key, (Runnable) block::invoke);
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName() {
        return getAppNameForPackage(CommonApplication.getContext(), CommonApplication.getContext().getPackageName(), null);
    }

    public static String getCurrentAppName() {
        return getAppName();
    }

    public static String getApplicationName() {
        return getAppName();
    }

    /**
     * The label of an installed package, or the fallback (the package name when none) when it isn't
     * installed.
     */
    public static String getAppNameForPackage(Context context, String packageName, String fallback) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            CharSequence label = packageManager.getApplicationLabel(info);
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return fallback != null ? fallback : packageName;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void displayMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public static void showToastIf(Context context, String message, boolean show) {
        if (show) {
            showToast(context, message);
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        activity.requestPermissions(permissions, 1);
    }

    public static ArrayList<String> getArrayListFromCsv(String csv, String separator, Boolean trim) {
        ArrayList<String> result = new ArrayList<>();
        if (isEmpty(csv)) {
            return result;
        }
        for (String item : csv.split(java.util.regex.Pattern.quote(separator), -1)) {
            result.add(trim != null && trim ? item.trim() : item);
        }
        return result;
    }

    public static String getCsvFromArrayListObject(List<?> list, String separator, Function1<Object, String> toString) {
        StringBuilder builder = new StringBuilder();
        for (Object item : list) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(toString.invoke(item));
        }
        return builder.toString();
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * An Intent is used as is; a String is read as an intent URI; anything else gives an empty
     * Intent.
     */
    public static Intent getIntentFromObject(Object value) {
        if (value instanceof Intent) {
            return (Intent) value;
        }
        if (value instanceof String) {
            try {
                return Intent.parseUri((String) value, 0);
            } catch (Exception e) {
                handleException(CommonApplication.getContext(), e);
            }
        }
        return new Intent();
    }

    /**
     * Runs the block only while the boolean preference is on.
     */
    public static void runWithPreference(Context context, String prefKey, Function0<Unit> block) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefKey, false)) {
            block.invoke();
        }
    }

    public static String join(String[] values, String separator) {
        return values == null ? null : String.join(separator, values);
    }

    public static String join(List<String> values, String separator) {
        return values == null ? null : String.join(separator, values);
    }

    /**
     * Strings, numbers, booleans and characters are stored as they are; anything else as JSON.
     */
    public static boolean isSimpleValue(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character;
    }

    // ---- Tasker plug-in framework, geofence store and monitors ----

    public static Double parseDouble(String value, Double defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Float parseFloat(String value, Float defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Integer parseInt(String value, Integer defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Appends "name: value" and a separator ("; ", or a new line).
     */
    public static void appendProperty(StringBuilder builder, String name, String value, boolean newLine) {
        builder.append(name).append(": ").append(value).append(newLine ? "\n" : "; ");
    }

    public static boolean isInternetAvailable(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the text matches the pattern. As a regex, a match anywhere in the text counts.
     * Otherwise, in Tasker's way, "/" separates alternatives ("\/" is a plain "/", kept under
     * the marker while splitting) and, with wildcards, "*" stands for any text; an alternative must
     * match the whole text.
     */
    public static boolean textMatches(Context context, String text, String pattern, String marker, boolean caseSensitive, boolean wildcards, Boolean regex) {
        if (text == null || pattern == null) return false;
        int flags = caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE;
        if (regex != null && regex) {
            try {
                return java.util.regex.Pattern.compile(pattern, flags).matcher(text).find();
            } catch (java.util.regex.PatternSyntaxException e) {
                handleException(context, e);
                return false;
            }
        }
        for (String alternative : pattern.replace("\\/", marker).split("/", -1)) {
            alternative = alternative.replace(marker, "/");
            StringBuilder alternativeRegex = new StringBuilder();
            String[] parts = wildcards ? alternative.split("\\*", -1) : new String[]{alternative};
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) alternativeRegex.append(".*");
                alternativeRegex.append(java.util.regex.Pattern.quote(parts[i]));
            }
            if (java.util.regex.Pattern.compile(alternativeRegex.toString(), flags).matcher(text).matches()) return true;
        }
        return false;
    }

    /**
     * Sends the action inside the app (LocalBroadcastManager).
     */
    public static void sendBroadcast(Context context, String action) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Listens inside the app for the action: onRegistered gets the receiver, onResult the extras of
     * each broadcast.
     */
    public static void registerBroadcastForResult(Context context, String action, ArgRunnable<android.content.BroadcastReceiver> onRegistered, ArgRunnable<android.os.Bundle> onResult) {
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResult.run(intent.getExtras() != null ? intent.getExtras() : new android.os.Bundle());
            }
        };
        onRegistered.run(receiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new android.content.IntentFilter(action));
    }

    public static void unregisterReceiverSafely(Context context, android.content.BroadcastReceiver receiver) {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (RuntimeException e) {
            Log.w(TAG, "Receiver was not registered", e);
        }
    }

    /**
     * The annotation on the class, or null when the class (or the annotation) is missing.
     */
    public static <A extends java.lang.annotation.Annotation> A getAnnotation(Class<?> annotatedClass, Class<A> annotationClass) {
        return annotatedClass == null ? null : annotatedClass.getAnnotation(annotationClass);
    }

    // Trial, sign-in and permissions

    /**
     * Base64 text (as encodeBytes writes it) back to its bytes.
     */
    public static byte[] decodeString(String encoded) {
        return android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP);
    }

    public static String encodeBytes(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * The number, or the fallback when the text is empty or not a number.
     */
    public static Long parseLong(String value, Long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static String[] split(String value, String separator) {
        return value.split(java.util.regex.Pattern.quote(separator));
    }

    public static boolean isNotificationAllowed(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    // ---- pickers and permission requests (com.fenvolia.common.activity, InstalledApps)

    /**
     * Names match when they are equal after ignoring case and everything but letters and digits,
     * e.g. "Google Maps" and "googlemaps".
     */
    public static boolean isPermissiveMatch(Context context, String name, String other) {
        if (name == null || other == null) {
            return false;
        }
        return simplifyName(name).equals(simplifyName(other));
    }

    private static String simplifyName(String name) {
        return name.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * True when the result is for the expected request and every permission was granted; a refusal
     * is told to the user when showMessage is set.
     */
    public static boolean checkPermissionsResult(Context context, int requestCode, int expectedRequestCode, String[] permissions, int[] grantResults, boolean showMessage) {
        if (requestCode != expectedRequestCode) {
            return false;
        }
        boolean granted = grantResults.length == permissions.length && grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        showToastIf(context, "Permission not granted", !granted && showMessage);
        return granted;
    }

    /**
     * The file path behind a content URI, which keeps the file's name and extension; null when there
     * is none.
     */
    public static String convertPath(String path) {
        return FileHelper.getRealPath(CommonApplication.getContext(), path);
    }

    public static void showNotification(Context context, int id, int iconRes, String title, String text, Intent action) {
        new com.fenvolia.common8.NotificationInfo(context).setId(Integer.toString(id)).setStatusBarIcon(iconRes).setTitle(title).setText(text).setAction(action).notifyAutomaticType();
    }

    /**
     * Logs the error and tells the user: as a toast, or as a notification with the icon, tapping it
     * runs the action. A known message (a key of messages found in the error's text) is shown with
     * its explanation.
     */
    public static void notifyException(Context context, java.util.Map messages, Throwable e, boolean asToast, int iconRes, Intent action, String color, String title) {
        handleException(context, e);
        String text = e.getMessage() != null ? e.getMessage() : e.toString();
        if (messages != null) {
            for (Object key : messages.keySet()) {
                if (text.contains(key.toString())) text = text + ". " + messages.get(key);
            }
        }
        if (asToast) {
            showToast(context, title + ": " + text);
        } else {
            new com.fenvolia.common8.NotificationInfo(context).setId("error").setStatusBarIcon(iconRes).setTitle(title + " Error").setText(text).setAction(action).notifyAutomaticType();
        }
    }

    // ---- get-info lookups ----

    /**
     * textMatches with two more options: invert (null counts as false) turns the answer round;
     * with matchEmpty an empty filter matches every text, else none.
     */
    public static boolean matchesFilter(Context context, String text, String filter, String marker, boolean caseSensitive, boolean wildcards, boolean regex, Boolean invert, boolean matchEmpty) {
        boolean matches = isEmpty(filter) ? matchEmpty : textMatches(context, text, filter, marker, caseSensitive, wildcards, regex);
        return invert != null && invert ? !matches : matches;
    }

    /**
     * A notification with the app's icon; tapping it does nothing more.
     */
    public static void showNotification(Context context, int id, String title, String text) {
        showNotification(context, id, context.getApplicationInfo().icon, title, text, null);
    }

    // ---- launcher screen

    /**
     * True when the permissions are granted; else asks for them (request code 1) and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String... permissions) {
        if (hasPermissions(activity, permissions)) return true;
        requestPermissions(activity, permissions);
        return false;
    }

    /**
     * The answer to checkAndRequestPermissions: true when every permission was granted.
     */
    public static boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean showMessage) {
        return checkPermissionsResult(activity, requestCode, 1, permissions, grantResults, showMessage);
    }

    /**
     * Closes a preference's open dialog, so the preference shows the value set in code.
     */
    public static void refreshDialog(android.app.Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * The settings SettingsFlags reads, each an app setting under its own name; the cached flag
     * is null until it is set.
     */
    public static boolean readFlagOne(Context context) {
        return PreferenceStorage.getBoolean2(context, "flag_one");
    }

    public static boolean readFlagTwo(Context context) {
        return PreferenceStorage.getBoolean2(context, "flag_two");
    }

    public static boolean readFlagThree(Context context) {
        return PreferenceStorage.getBoolean2(context, "flag_three");
    }

    public static Boolean readCachedFlag(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.contains("cached_flag") ? prefs.getBoolean("cached_flag", false) : null;
    }
}
