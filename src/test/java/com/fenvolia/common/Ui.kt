/*
 * Polls the main looper from the test thread so that work posted from background threads runs,
 * then returns the next dialog or the next blank activity.
 */
package com.fenvolia.common

import android.app.AlertDialog
import android.os.Looper
import com.fenvolia.reactive.BlankActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Waits on the test's main thread for what the code's background threads post to it: dialogs and
 * the blank activities they ask Android to start.
 */
object Ui {
    fun until(what: String, done: () -> Boolean) {
        // Waits at most 10 seconds, then fails naming what it waited for; each pass runs posted
        // main-thread work and sleeps 5 ms so other threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun nextDialog(previous: AlertDialog?): AlertDialog {
        // Compares by identity with previous, so a dialog already answered that is still the
        // latest is not returned again.
        until("a dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    fun click(dialog: AlertDialog, button: Int): AlertDialog {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Returned so the caller can pass it as previous to the next nextDialog.
        return dialog
    }

    fun nextBlankActivity(): BlankActivity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        until("a started activity") { app.peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, so each started activity is handed
        // out once; setup runs it through create, start and resume.
        return Robolectric.buildActivity(BlankActivity::class.java, app.nextStartedActivity).setup().get()
    }
}
