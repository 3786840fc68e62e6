package com.fenvolia.reactive.rx.util

import android.app.Activity
import android.app.AlertDialog
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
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

    /**
     * The answer of threeChoices: its first, second or third button.
     */
    enum class ThreeChoices { one, two, three }

    /**
     * Asks with three buttons (positive, negative, neutral); the user must pick one.
     */
    @JvmStatic
    fun threeChoices(activity: Activity, title: String, message: String, one: String, two: String, three: String): Single<ThreeChoices> =
        Single.create<ThreeChoices> { emitter ->
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(one) { _, _ -> emitter.onSuccess(ThreeChoices.one) }
                .setNegativeButton(two) { _, _ -> emitter.onSuccess(ThreeChoices.two) }
                .setNeutralButton(three) { _, _ -> emitter.onSuccess(ThreeChoices.three) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Tells the user what went wrong, and logs it.
     */
    @JvmStatic
    fun handleError(error: Throwable) {
        Util.handleException(CommonApplication.getContext(), error)
        Util.showToast(CommonApplication.getContext(), error.message ?: error.toString())
    }
}
