package com.fenvolia.common

import actions.Action
import android.content.Context
import com.fenvolia.reactive.runWithBlankActivity

class GenericActionRequestLocationPermissions(private val fullSentence: String) : Action() {
    override fun execute(context: Context?) {
        runWithBlankActivity {
            // The first argument is empty, so the whole rationale comes from fullSentence.
            it.requestBackgroundLocationWithRationale("", fullSentence).blockingGet()
        }
    }
}
