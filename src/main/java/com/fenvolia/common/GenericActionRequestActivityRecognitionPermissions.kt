/*
 * An action that opens a blank activity and blocks until the activity recognition request, with
 * its rationale, finishes.
 */
package com.fenvolia.common

import actions.Action
import android.content.Context
import com.fenvolia.reactive.runWithBlankActivity

class GenericActionRequestActivityRecognitionPermissions : Action() {
    override fun execute(context: Context?) {
        runWithBlankActivity {
            it.requestActivityRecognitionWithRationale("use the Activity Monitor").blockingGet()
        }
    }
}
