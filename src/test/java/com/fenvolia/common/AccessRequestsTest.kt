/*
 * Plays taps on the app's access notifications and checks what each tap asks the system for. A tap
 * is simulated by starting BlankActivity with the intent saved in the notification's content
 * PendingIntent. Dialogs are answered through the Ui helper in the order they appear. Location is
 * asked in two rounds, foreground then background. A refused runtime permission is asked once
 * before the app's settings screen opens, and an unreadable file leads to a folder picker whose
 * grant covers that folder.
 */
package com.fenvolia.common

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import com.fenvolia.file.IFileWrapper
import com.fenvolia.reactive.BlankActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * "Permission needed" and "can't access file" notifications, tapped: the request each one makes.
 */
@RunWith(RobolectricTestRunner::class)
class AccessRequestsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Notifications are looked up by tag with id 0, and the activity is started with the intent
     * the content PendingIntent would launch.
     */
    private fun tapNotification(id: String) {
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id, 0)
        Robolectric.buildActivity(BlankActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
    }

    /**
     * The request may come after setup returns, so this polls until the shadow records one, then
     * returns its permissions in order.
     */
    private fun requested(activity: Activity): Array<String> {
        Ui.until("a permission request") { shadowOf(activity).lastRequestedPermission != null }
        return shadowOf(activity).lastRequestedPermission.requestedPermissions
    }

    @Test
    fun locationIsAskedInTheForegroundFirstThenInTheBackground() {
        app.notifyLocationPermission("Geofences need your location.")
        tapNotification("nolocationpermission")
        val first = Ui.nextBlankActivity()
        // The rationale dialog is accepted before anything is requested, and only then are fine
        // and coarse location asked for together.
        val rationale = Ui.click(Ui.nextDialog(null), BUTTON_POSITIVE)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), requested(first))

        // With foreground location granted, the same notification leads to a second rationale and
        // a request for background location alone.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        tapNotification("nolocationpermission")
        val second = Ui.nextBlankActivity()
        Ui.click(Ui.nextDialog(rationale), BUTTON_POSITIVE)
        assertArrayEquals(arrayOf(ACCESS_BACKGROUND_LOCATION), requested(second))
    }

    @Test
    fun aRefusedPermissionIsAskedOnceThenTheAppSettingsOpen() {
        // CAMERA is not granted, so the check fails and posts a notification tagged with the class
        // name plus the permission.
        assertFalse(GenericActionRequestPermissions.checkPermissionNotifiyIfNot(CAMERA))
        val id = "GenericActionRequestPermissions$CAMERA"
        tapNotification(id)
        assertArrayEquals(arrayOf(CAMERA), requested(Ui.nextBlankActivity()))

        // The camera request was never granted, so a second tap opens the app details settings
        // instead of asking again.
        tapNotification(id)
        Ui.nextBlankActivity()
        val started = shadowOf(app)
        Ui.until("the settings screen") { started.peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.nextStartedActivity.action)
    }

    @Test
    fun anUnreadableFileAsksForItsFolderWhoseGrantCoversOnlyThatFolder() {
        // Environment.isExternalStorageManager() asks about the first external volume
        ShadowEnvironment.addExternalDir("primary")
        val music = File(Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
        val read = IFileWrapper.FileAccessMode.Read
        val file = IFileWrapper.FileAccessType.File
        // a.mp3 exists and has content, so the read check passes; b.mp3 was never created, so its
        // check fails and posts a notification tagged with the file name.
        assertTrue(GenericActionRequestFileAccess.checkPermissionNotifiyIfNot(app, File(music, "a.mp3").apply { writeText("a") }, read, file))
        assertFalse(GenericActionRequestFileAccess.checkPermissionNotifiyIfNot(app, File(music, "b.mp3"), read, file))

        tapNotification("GenericActionRequestFileAccessb.mp3")
        Ui.nextBlankActivity()
        // Two dialogs are accepted in turn before the folder picker starts an
        // ACTION_OPEN_DOCUMENT_TREE request.
        val explanation = Ui.click(Ui.nextDialog(null), BUTTON_POSITIVE)
        Ui.click(Ui.nextDialog(explanation), BUTTON_POSITIVE)
        val picker = Ui.nextBlankActivity()
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic")
        // The picker answers with the tree for the Music folder on the primary volume; the grant
        // is persisted later, hence the wait.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))
        Ui.until("the grant") { app.contentResolver.persistedUriPermissions.isNotEmpty() }
        // The grant covers paths under Music only; the sibling folder OtherMusic finds no
        // permission.
        assertNotNull(app.findPersistedPermission("Music/b.mp3", "primary"))
        assertNull(app.findPersistedPermission("OtherMusic/b.mp3", "primary"))
    }
}
