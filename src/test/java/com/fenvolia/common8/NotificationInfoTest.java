/*
 * Posts notifications through NotificationInfo and reads them back from Robolectric's
 * NotificationManager shadow. It checks that a repeated id replaces the notification instead of
 * adding one, and that cancelling removes it. Tapping and dismissing run stored Action objects,
 * which record their names in a shared list; a tap reaches its action through a blank activity
 * that the test creates. The media case follows the MediaSession from MediaSessionHolder and the
 * music broadcasts sent on each update, and the last test reads media args back through
 * ArgsDeserializer.
 */
package com.fenvolia.common8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;

import com.fenvolia.reactive.BlankActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import actions.Action;

/**
 * Plain, action and media notifications: shown, updated and dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    public static class Record extends Action {
        /**
         * Static and copy-on-write because an action may add to it from another thread while the
         * test thread polls; the action test clears it first.
         */
        static final List<String> runs = new CopyOnWriteArrayList<>();
        private final String name;

        Record(String name) {
            this.name = name;
        }

        @Override
        public void execute(Context context) {
            runs.add(name);
        }
    }

    private Notification shown(String id) {
        // Notifications are looked up by tag, which is the string id, with numeric id 0.
        return shadowOf(manager).getNotification(id, 0);
    }

    @Test
    public void plainNotificationIsShownUpdatedAndDismissed() {
        new NotificationInfo(app).setId("plain").setTitle("Title").setText("first").notifyAutomaticType();
        assertEquals("first", shown("plain").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        new NotificationInfo(app).setId("plain").setTitle("Title").setText("second").notifyAutomaticType();
        // The same id posted twice: the second notify replaces the first.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("second", shown("plain").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationInfo.cancelNotification(app, "plain");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void actionNotificationRunsItsActionOnTapAndItsDeleteActionOnDismiss() throws Exception {
        Record.runs.clear();
        NotificationInfo info = new NotificationInfo(app).setId("act").setTitle("Tap me").setAction(new Record("tap"));
        info.setActionDelete(new Record("dismissed"));
        info.setPersistent(true).notifyAutomaticType();
        Notification notification = shown("act");
        // setPersistent(true) shows up as FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        notification.contentIntent.send();
        // The content intent starts an activity, and creating it as a BlankActivity is what runs
        // the tap action.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BlankActivity.class, tapped).create();
        // Polls for up to 500 × 10 ms, five seconds, because the action may finish on another
        // thread.
        for (int i = 0; i < 500 && !Record.runs.contains("tap"); i++) Thread.sleep(10);
        assertEquals(List.of("tap"), Record.runs);

        // the user swipes it away: the system cancels it and sends its delete intent
        NotificationInfo.cancelNotification(app, "act");
        notification.deleteIntent.send();
        // Runs what the delete intent queued on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tap", "dismissed"), Record.runs);
    }

    private static ArgsNotificationInfoMedia media(int state, boolean playing) {
        // 180000 ms is a three-minute track; state and playing come from the caller, and the other
        // optional arguments are null.
        return new ArgsNotificationInfoMedia("Track", "Album", "Artist", null, 180000L, null, state, playing, null, null, null, null);
    }

    private List<String> broadcastActions() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void mediaNotificationDrivesTheSessionAndBroadcastsUpdates() throws Exception {
        new NotificationInfo(app).setId("media").setTitle("Track").setExtender(media(PlaybackState.STATE_PLAYING, true)).notifyAutomaticType();
        MediaSession session = MediaSessionHolder.getInstance().getMediaSession();
        Notification notification = shown("media");
        assertEquals(Notification.MediaStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(session.getSessionToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertTrue(session.isActive());
        // The first notify sends the play-state broadcast before the metadata one, and index 1
        // carries the track name.
        assertEquals(List.of("com.android.music.playstatechanged", "com.android.music.metachanged"), broadcastActions());
        assertEquals("Track", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("track"));

        new NotificationInfo(app).setId("media").setTitle("Track").setExtender(media(PlaybackState.STATE_PAUSED, false)).notifyAutomaticType();
        assertEquals(1, shadowOf(manager).size());
        // Indices 0 and 1 came from the first notify, so the second notify's broadcasts are at 2
        // and 3; moving to paused makes index 3 a playbackcomplete.
        assertEquals("com.android.music.playbackcomplete", broadcastActions().get(3));

        shown("media").deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete intent, the holder hands out a new session instead of the old one.
        assertNotSame(session, MediaSessionHolder.getInstance().getMediaSession());
    }

    @Test
    public void argsDeserializerPicksTheClassNamedInTheJson() {
        // Written by a plain Gson and read through the base type, the JSON comes back as the media
        // subclass with its fields intact.
        String json = new Gson().toJson(media(PlaybackState.STATE_PLAYING, true));
        Gson gson = new GsonBuilder().registerTypeAdapter(ArgsNotificationInfoExtender.class, new ArgsDeserializer()).create();
        ArgsNotificationInfoMedia args = (ArgsNotificationInfoMedia) gson.fromJson(json, ArgsNotificationInfoExtender.class);
        assertEquals("Track", args.getTrackName());
        assertEquals(Long.valueOf(180000L), args.getPlaybackDuration());
    }
}
