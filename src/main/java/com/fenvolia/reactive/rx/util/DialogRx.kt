package com.fenvolia.reactive.rx.util

import android.app.Activity
import android.app.AlertDialog
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Dialogs as Rx values: each emits when the user answers.
 */
object DialogRx {
    /**
     * Work that waits for dialogs runs here, off the main thread.
     */
    @JvmStatic
    fun getScheduler(): Scheduler = Schedulers.io()

    @JvmStatic
    fun showYesNoDialog(activity: Activity, title: String, message: String): Single<Boolean> =
        Single.create<Boolean> { emitter ->
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.onSuccess(false) }
                .setOnCancelListener { emitter.onSuccess(false) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())
}
