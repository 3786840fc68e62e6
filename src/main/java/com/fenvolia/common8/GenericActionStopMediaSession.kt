package com.fenvolia.common8

import actions.Action
import android.content.Context

/**
 * Run when a media notification is dismissed: ends the shared media session.
 */
class GenericActionStopMediaSession : Action() {
    override fun execute(context: Context) {
        MediaSessionHolder.release()
    }
}
