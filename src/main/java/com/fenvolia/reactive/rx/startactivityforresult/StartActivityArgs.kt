/*
 * Bundles what a start-for-result call needs: a request code, an activity starter, a converter
 * from the result Intent, and optional extra data.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent

class StartActivityArgs(
    val requestCode: Int,
    val activityStarter: ActivityStarter,
    val convertResults: (Intent) -> Any?,
    val data: Any? = null
) {
    /**
     * Wraps a plain Intent in an IntentActivityStarter for the caller.
     */
    constructor(requestCode: Int, intent: Intent, convertResults: (Intent) -> Any?, data: Any?) :
            this(requestCode, IntentActivityStarter(intent), convertResults, data)
}
