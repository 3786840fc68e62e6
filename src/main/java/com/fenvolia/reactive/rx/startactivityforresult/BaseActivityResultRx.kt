/*
 * Runs a start-for-result as a Single: a subclass builds the intent and converts the returned
 * data. The request goes through BlankActivity's startForResult, whose listener is keyed by the
 * request code, so the activity passed in must be a BlankActivity.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.app.Activity
import android.content.Intent
import com.fenvolia.reactive.BlankActivity
import io.reactivex.Single
import java.util.concurrent.CancellationException

/**
 * Starts an activity for a result from a blank activity and converts the result; a cancelled or
 * empty result is an error.
 */
abstract class BaseActivityResultRx(val activity: Activity) {
    open val data: Any? = null

    abstract fun convertResult(intent: Intent): Any?

    abstract fun createIntent(activityRequest: ActivityRequest): Intent?

    fun startActivityForResult(activityRequest: ActivityRequest): Single<Any> {
        val intent = createIntent(activityRequest) ?: return Single.error(IllegalArgumentException("Nothing to start"))
        return Single.create { emitter ->
            (activity as BlankActivity).startForResult(intent, activityRequest.requestCode) { resultCode, result ->
                val converted = if (resultCode == Activity.RESULT_OK && result != null) convertResult(result) else null
                if (converted != null) emitter.onSuccess(converted) else emitter.onError(CancellationException("No result"))
            }
        }
    }
}
