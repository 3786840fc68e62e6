/*
 * Static helpers over the app's default SharedPreferences. Ints, longs and floats are written as
 * strings and parsed back on read. Times go through setTime/setTimeNow as long milliseconds.
 * Objects are stored as Gson JSON, and string arrays as one joined string. The expiry checks add
 * an offset to a stored time and compare it with now, optionally restamping the key. The
 * resource-id variants first turn the id into its string and use that as the key.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public abstract class PreferenceStorage {
    /**
     * The default array separator. An array must be read with the separator it was written with,
     * and any element containing it splits into extra elements on read.
     */
    private static String separator = "§§££§";

    public static void setString(Context context, String key, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning, so the calling thread waits for the disk
        // write. Its boolean result is not checked.
        editor.commit();
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The remove and the put share one editor and are committed together.
        editor.remove(key);
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setStringArray(Context context, String key, String[] value) {
        setStringArrayWithSeparator(context, key, value, separator);
    }

    public static void setStringArrayWithSeparator(Context context, String key, String[] value, String separator) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Read back with getStringArrayWithSeparator using the same separator.
        editor.putString(key, Util.join(value, separator));
        editor.commit();
    }

    public static void setTimeNowForResource(Context context, int resource) {
        setTimeNow(context, context.getString(resource));
    }

    public static void setTimeNow(Context context, String key) {
        // The current time is stored as a long through setTime, so it must be read with getTime.
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        setTime(context, key, now);
    }

    public static void setObject(Context context, String key, Object object) {
        if (!Util.isSimpleValue(object) || object != null)
            setString(context, key, GsonHolder.getGson().toJson(object));
        else
            setString(context, key, (String) object);
    }

    public static boolean hasKey(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        // True whatever type of value is stored under the key.
        return prefs.contains(key);
    }

    public static String getStringForResource(Context context, int resource) {
        return getString2(context, context.getString(resource));
    }

    public static String getString2(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        // Returns null when the key is absent. SharedPreferences throws ClassCastException if the
        // key holds a non-string, such as a time written by setTime.
        return prefs.getString(key, null);
    }

    public static boolean getBooleanForResource(Context context, int resource) {
        return getBooleanForResourceWithDefault(context, resource, false);
    }

    public static boolean getBooleanForResourceWithDefault(Context context, int resource, boolean defaultBool) {
        return getBooleanWithDefault(context, context.getString(resource), defaultBool);
    }

    public static boolean getBoolean2(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultBool) {
        try {
            SharedPreferences prefs = getPreferences(context);
            return prefs.getBoolean(key, defaultBool);
        } catch (Exception e) {
            // getBoolean throws ClassCastException when the key holds another type, such as a
            // string from setString. That case and any other failure fall back to the default.
            return defaultBool;
        }
    }

    public static float getFloat(Context context, String key, float defaultFloat) {
        String floatString = getString2(context, key);
        // An empty string counts as missing. Text that is not a number makes parseFloat throw
        // NumberFormatException; for example, "1.5" gives 1.5f.
        if (floatString == null || floatString.equals(""))
            return defaultFloat;
        else
            return Float.parseFloat(floatString);
    }

    public static int getInt(Context context, String key, int defaultInt) {
        // A null context returns the default without touching preferences.
        if (context != null) {
            String intString = getString2(context, key);
            if (intString == null || intString.equals(""))
                return defaultInt;
            else
                return Integer.parseInt(intString);
        } else return defaultInt;
    }

    public static long getLong(Context context, String key, long defaultLong) {
        String longString = getString2(context, key);
        if (longString == null || longString.equals(""))
            return defaultLong;
        else
            return Long.parseLong(longString);
    }

    public static Object getObject(Context context, String key, Class objectClass) {
        return getObjectWithDefault(context, key, null, objectClass);
    }

    public static Object getObjectWithDefault(Context context, String key, Object defaultObject, Class objectClass) {
        String jsonData = getString2(context, key);
        // Missing or empty stored text returns the default without calling Gson.
        if (Util.isNullOrEmpty(jsonData))
            return defaultObject;
        // Gson builds an instance of objectClass from the stored JSON. JSON that does not parse
        // makes Gson throw.
        return GsonHolder.getGson().fromJson(jsonData, objectClass);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultSet) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getStringSet(key, defaultSet);
    }

    public static String[] getStringArray(Context context, String key) {
        return getStringArrayWithSeparator(context, key, separator);
    }

    public static String[] getStringArrayWithSeparator(Context context, String key, String separator) {
        String arrayString = getString2(context, key);
        // split treats the separator as a regular expression and drops trailing empty strings. For
        // example, "a§§££§b" gives ["a", "b"].
        if (arrayString == null || arrayString.equals(""))
            return new String[0];
        else
            return arrayString.split(separator);
    }

    /**
     * This is stored as a string, so read it with getLong(), not getTime(), which expects a long.
     */
    public static void setLong(Context context, String key, long value) {
        setString(context, key, Long.toString(value));
    }

    public static android.text.format.Time getTime(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        // Long.MIN_VALUE marks a missing key, in which case a freshly constructed Time is returned
        // unset.
        long time = prefs.getLong(key, Long.MIN_VALUE);
        android.text.format.Time returnValue = new android.text.format.Time();
        if (time != Long.MIN_VALUE)
            returnValue.set(time);
        return returnValue;
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isMonthExpired(Context c, String key, int months, boolean updateTime) {
        return isMonthExpiredWithOptions(c, key, months, updateTime, false);
    }

    public static boolean isMonthExpiredWithOptions(Context c, String key, int months, boolean updatePast, boolean updateFuture) {
        android.text.format.Time tookTime = getTime(c, key);
        tookTime.month += months;
        // Time.month is 0-based and normalize carries overflow into the year. For example, month
        // 10 plus 3 gives 13, which becomes month 1 of the next year.
        tookTime.normalize(false);
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        if (updatePast)
            setTimeNow(c, key);
        boolean expired = now.after(tookTime);
        // Restamping only on expiry turns the key into a repeating interval: once it fires, the
        // next expiry is counted from this moment.
        if (updateFuture && expired)
            setTimeNow(c, key);
        return expired;
    }

    public static boolean isSecondsExpired(Context c, String key, int seconds) {
        // updatePast is true, so every call restamps the key, and a call returns true only when
        // more than the given seconds passed since the previous call. For example, with seconds 30
        // and calls at 20 s and then 60 s, the second call sees a 40 s gap and returns true.
        return isSecondsExpiredWithOptions(c, key, seconds, true, false);
    }

    public static boolean isSecondsExpiredWithOptions(Context c, String key, int seconds, boolean updatePast, boolean updateFuture) {
        android.text.format.Time tookTime = getTime(c, key);
        // Second overflow is carried by normalize. For example, second 50 plus 30 becomes second
        // 20 of the next minute.
        tookTime.second += seconds;
        tookTime.normalize(false);
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        if (updatePast)
            setTimeNow(c, key);
        boolean expired = now.after(tookTime);
        if (updateFuture && expired)
            setTimeNow(c, key);
        return expired;
    }

    public static void setBooleanForResource(Context context, int resource, boolean value) {
        setBoolean(context, context.getString(resource), value);
    }

    public static void setFloat(Context context, String key, float value) {
        setString(context, key, Float.toString(value));
    }

    public static void setInt(Context context, String key, int value) {
        setString(context, key, Integer.toString(value));
    }

    public static void setTime(Context context, String key, android.text.format.Time value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a long, so only getTime can read it; getString or getLong on this key would
        // fail.
        editor.putLong(key, value.toMillis(false));
        editor.commit();
    }

    /**
     * Base for objects saved as JSON under a key derived from the subclass's class and suffix.
     * Subclasses supply both.
     */
    public static abstract class PreferenceBackedObject {
        protected abstract Class<Object> getObjectClass();

        protected abstract String getPrefKeySuffix();

        public void set(Object object) {
            // Uses the application instance as the Context, so set and get work without a caller
            // context.
            setObject(CommonApplication.getInstance(), buildPreferenceKey(), object);
        }

        public Object get() {
            return getObject(CommonApplication.getInstance(), buildPreferenceKey(), getObjectClass());
        }

        private String buildPreferenceKey() {
            // For a class named com.x.Foo with suffix "A", the key is "com.x.Foo_OBJECTTTA".
            return getTokenType() + "_OBJECTTT" + getPrefKeySuffix();
        }

        protected String getTokenType() {
            // The default token is the class's full name, so two instances with the same class and
            // suffix share one stored value.
            return getObjectClass().getName();
        }
    }

    // ---- read under the names the monitors and LocationTrackingUtil call ----

    public static String getString(Context context, String key) {
        return getString2(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean2(context, key);
    }

    public static boolean getBoolean(Context context, int resource) {
        return getBooleanForResource(context, resource);
    }
}
