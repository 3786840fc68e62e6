/*
 * Base for pickers whose work is one Rx Single: subscribe runs the subclass's createObservable,
 * turns the value into a string with convertResult and hands it to deliverResult. An exception
 * while converting or delivering goes to RxUtil.handleException, while a failed stream goes to
 * errorHandler, which subclasses may override.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Single
import rxutil.RxUtil

abstract class BrowseForRx<T> : BrowseFor {
    abstract fun createObservable(): Single<T>
    abstract fun convertResult(result: T): String
    private var listener: ((String) -> Unit)? = null

    constructor(
        context: PreferenceActivitySingle,
        requestCode: Int,
        preference: EditTextPreference?
    ) : super(context, requestCode, preference)

    override fun subscribe() {
        createObservable()
            .subscribe({ value ->
                    try {
                        val result = convertResult(value)
                        deliverResult(result) { listener?.invoke(it) }
                    } catch (e: Exception) {
                        RxUtil.handleException(e)
                    }
            }, errorHandler()
            )
    }

    open fun errorHandler() = DialogRx.handleError()

    override fun getFallback(): String? {
        return null
    }

    override fun getDescription(): String? {
        return null
    }
}
