/*
 * Drives two pickers against a real preference screen and checks what ends up in an
 * EditTextPreference. App entries come from packages registered with Robolectric's package
 * manager, each with a launcher activity so launcher queries find it. The file browser's dialogs
 * and picker activity are reached through Ui's waiting helpers, because the pickers post them from
 * background threads. Each test also checks that cancelling leaves the preference as it was.
 */
package com.fenvolia.common

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.preference.EditTextPreference
import com.fenvolia.common.activity.BrowseForAppName
import com.fenvolia.common.activity.BrowseForAppPackage
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.common.tasker.PreferenceActivitySingle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A config screen's preference filled by the app picker and by the file browser.
 */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    /**
     * Only supplies the preference XML for the base screen to load, so the activity can be built
     * and set up.
     */
    class Screen : PreferenceActivitySingle() {
        override fun getLayoutId() = com.fenvolia.autolocation.R.xml.pref_plugin
    }

    private val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
    /**
     * The preference is never added to the screen; the tests read only its text, which the pickers
     * set.
     */
    private val preference = EditTextPreference(screen)

    /**
     * Registers a package whose label comes from nonLocalizedLabel and which carries FLAG_SYSTEM
     * when system is true.
     */
    private fun install(packageName: String, label: String, system: Boolean) {
        val packageManager = shadowOf(screen.packageManager)
        packageManager.installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        // Each package gets a "<package>.Main" activity with a MAIN/LAUNCHER filter, so it answers
        // queries for launchable apps.
        val launcher = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun appPickerPutsThePickedAppInThePreferenceAndNothingWhenCancelled() {
        install("com.example.mail", "Mail", false)
        install("com.example.settings", "Settings", true)
        // With false as the last argument the list has two entries, because the system-flagged
        // Settings is left out.
        BrowseForAppName(screen, 1, preference, false).subscribe()
        val apps = Ui.nextDialog(null)
        // Mail and this app's own launcher screen, by name
        assertEquals(2, apps.listView.adapter.count)
        // Item 1 is Mail, so this app's own entry sorts before it; the name picker stores the
        // label, not the package.
        shadowOf(apps).clickOnItem(1)
        assertEquals("Mail", preference.text)

        // Passing true lists all three launchable apps, Settings included; nextDialog(apps) waits
        // for a dialog other than the one already answered.
        BrowseForAppPackage(screen, 1, preference, true).subscribe()
        val allApps = Ui.nextDialog(apps)
        assertEquals(3, allApps.listView.adapter.count)
        // Cancelling writes nothing, so the preference keeps the name picked above.
        allApps.cancel()
        Ui.until("the cancel") { !allApps.isShowing }
        assertEquals("Mail", preference.text)
    }

    @Test
    fun fileBrowserPutsThePickedDocumentInThePreferenceAndNothingWhenCancelled() {
        // Files only: no app icons, URLs or icon packs, so the browser goes straight to the picker
        val browse = BrowseForFiles(screen, 2, preference, false, "*/*", false, null, false, false, false, false)
        val document = "content://com.android.providers.media.documents/document/image%3A12"
        browse.subscribe()
        // The first run shows an instructions dialog; accepting it starts the blank activity,
        // which launches the system document picker for a result.
        val instructions = Ui.click(Ui.nextDialog(null), BUTTON_POSITIVE)
        val picker = Ui.nextBlankActivity()
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Answers the picker as Android would, with the chosen document's URI in the result's
        // data.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(document)))
        // a content URI: copying it to the app's folder is offered, and declined here
        val copy = Ui.click(Ui.nextDialog(instructions), BUTTON_NEGATIVE)
        // Once the next dialog is confirmed, the preference holds the content URI exactly as
        // picked, since the copy was declined.
        Ui.click(Ui.nextDialog(copy), BUTTON_POSITIVE)
        Ui.until("the preference") { preference.text != null }
        assertEquals(document, preference.text)

        // Cleared so that a write from the cancelled run could be told apart from the first
        // result.
        preference.text = null
        browse.subscribe()
        // This time the picker starts with no instructions dialog to answer first.
        val cancelled = Ui.nextBlankActivity()
        val again = shadowOf(cancelled).nextStartedActivityForResult
        // A cancelled result carries no data intent.
        shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        Ui.until("the picker to finish") { cancelled.isFinishing }
        // Leaves time for anything a background thread still posts after the picker finishes, then
        // runs it, so a late write would show in the assertion below.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(preference.text)
    }
}
