/*
 * Exercises the common helpers directly, as callers in the app would. The covered helpers are
 * alarm time and countdown variables, Tasker commands, device settings reads and writes, MD5 and
 * mapped-collection helpers, resource and dimension lookups, and the one-shot broadcast request.
 * Tasker variables are gathered by reflection from annotated getters. Device settings come from a
 * small content provider registered under the settings authority. The broadcast request is
 * resolved on a worker thread because waiting on the main thread is refused.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolia.common.tasker.TaskerVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The common helpers that callers take as a library, run as those callers would.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Reads an object's Tasker variables the way the plug-in does: every annotated getter. */
    private static HashMap<String, String> taskerVariables(Object source) throws Exception {
        // getMethods covers public methods, inherited ones included. Each annotated one is called
        // with no arguments and its result cast to String; a second method with the same variable
        // name fails the assert.
        HashMap<String, String> variables = new HashMap<>();
        for (Method method : source.getClass().getMethods()) {
            TaskerVariable variable = method.getAnnotation(TaskerVariable.class);
            if (variable == null) continue;
            assertNull("two variables named " + variable.Name(), variables.put(variable.Name(), (String) method.invoke(source)));
        }
        return variables;
    }

    @Test
    public void alarmTimeAndCountdownVariables() throws Exception {
        // Time reads the Android clock
        Time alarm = new Time();
        alarm.setToNow();
        // 2 days and 1 minute ahead: 2*24*60 + 1 = 2881 minutes, or 172,860,000 ms.
        alarm.set(alarm.toMillis(false) + (2 * 24 * 60 + 1) * 60 * 1000L);
        AlarmTime alarmTime = new AlarmTime(alarm);
        HashMap<String, String> time = taskerVariables(alarmTime);
        // Time.month counts from 0, so the month variable is one more.
        assertEquals(Integer.toString(alarm.month + 1), time.get("month"));
        assertEquals(Integer.toString(alarm.year), time.get("year"));

        HashMap<String, String> countdown = taskerVariables(alarmTime.getCountdown());
        // The countdown exposes 13 variables. 2881 minutes is 48.0166… hours, which shows as
        // 48.01, so hours are cut at two places rather than rounded up.
        assertEquals(13, countdown.size());
        assertEquals("2", countdown.get("days"));
        assertEquals("48.01", countdown.get("hours"));
        assertEquals("0.06", countdown.get("months"));
        assertEquals("0", countdown.get("monthsc"));
        assertEquals("0", countdown.get("yearsc"));
        assertEquals("0", countdown.get("hoursc"));
    }

    @Test
    public void sendsTaskerCommandsAndRefusesAnEmptyOne() {
        // A non-empty command returns true and starts a service in the package below, with the
        // command as its "command" extra. An empty command throws instead of sending.
        assertTrue(TaskerCommandKtKt.sendCommand(app, "say=>hello"));
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("net.dinglisch.android.taskerm", sent.getComponent().getPackageName());
        assertEquals("say=>hello", sent.getStringExtra("command"));
        try {
            TaskerCommandKtKt.sendCommand(app, "");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /** The device's settings provider, as far as a table query goes. */
    public static class SettingsProvider extends ContentProvider {
        /**
         * Only the /secure table answers, with a single screen_off_timeout row; any other path
         * gets null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().equals("/secure")) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "value"});
            cursor.addRow(new Object[]{1, "screen_off_timeout", "30000"});
            return cursor;
        }

        /**
         * Creation succeeds; type lookups, inserts, deletes and updates return nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void readsSettingsTablesAndWritesSettingsBack() {
        // Registered under the settings authority, so the settings reads below reach this
        // provider.
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        List<SettingWithType> secure = SettingType.Secure.getAll(app);
        assertEquals(1, secure.size());
        SettingWithType setting = secure.get(0);
        // The id joins the table name and the setting name with a colon.
        assertEquals("Secure:screen_off_timeout", setting.getId());
        assertEquals("30000", setting.getSetting().getValue());
        // Writing the setting back and reading it from the system gives the same 30000.
        setting.setInSystem();
        assertEquals("30000", setting.getValueFromSystem());
        // a table the provider gives no cursor for reads as empty
        assertTrue(SettingType.Global.getAll(app).isEmpty());
    }

    @Test
    public void md5AndCallbackCollections() {
        // "abc" hashes to the standard MD5 test value, given as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                Md5Utils.computeMd5(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));

        List<Object> words = Arrays.asList("apple", "kiwi", "banana", "fig");
        // firstMapped returns the first item the callback accepts: apple has 5 letters, kiwi 4.
        // minMapped returns the smallest mapped value, fig's 3, not the item. distinctMapped keeps
        // the first item per key, so avocado, which shares apple's 'a', is dropped.
        assertEquals("kiwi", CallbackCollections.firstMapped(app, words, w -> ((String) w).length() == 4));
        assertEquals(Integer.valueOf(3), CallbackCollections.minMapped(words, w -> ((String) w).length()));
        assertEquals(Arrays.asList("apple", "kiwi"), CallbackCollections.distinctMapped(Arrays.asList("apple", "kiwi", "avocado"), w -> ((String) w).charAt(0)));
        // a callback that fails: the safe form reports it and keeps nothing
        assertTrue(CallbackCollections.filterSafe(app, words, w -> null).isEmpty());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void resourcesAndDimensions() {
        // hdpi is 1.5 pixels per dp: 3 dp is 4.5 pixels, which comes back as 4.
        assertEquals(Integer.valueOf(4), DimensionConverter.dpToPixels(3));
        // Built with resource id 0, a type and a name; refreshing looks the name up and returns
        // the app's real drawable id.
        UtilResources.ResourceValue icon = new UtilResources.ResourceValue("drawable", 0, "ic_notification");
        assertEquals(com.fenvolia.autolocation.R.drawable.ic_notification, icon.refereshResId());
    }

    @Test
    public void singleSyncRequestKeepsTheFirstBroadcast() throws Exception {
        // The subscriber is listening once built, so both synchronous broadcasts below are
        // received before any wait.
        SingleSyncActionRequest request = new SingleSyncActionRequest(
                new SingleSyncActionSubscriber(new SingleSyncActionArgs(app, "com.fenvolia.test.DONE")));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcastSync(new Intent("com.fenvolia.test.DONE").putExtra("n", 1));
        broadcasts.sendBroadcastSync(new Intent("com.fenvolia.test.DONE").putExtra("n", 2));
        // Waiting on the main thread is refused with IllegalStateException.
        try {
            request.getNoExceptions();
            fail("waited on the main thread");
        } catch (IllegalStateException expected) {
        }
        // A worker thread may wait; the result is the first broadcast's extras, n = 1, and the
        // second broadcast is ignored.
        Bundle result = (Bundle) Executors.newSingleThreadExecutor().submit(request::getNoExceptions).get(10, TimeUnit.SECONDS);
        assertEquals(1, result.getInt("n"));
        // the subscriber unregistered when it ended
        assertFalse(broadcasts.sendBroadcast(new Intent("com.fenvolia.test.DONE")));
    }
}
