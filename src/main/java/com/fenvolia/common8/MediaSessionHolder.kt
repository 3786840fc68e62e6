package com.fenvolia.common8

import android.media.session.MediaSession
import com.fenvolia.common.CommonApplication

/**
 * The one media session that media notifications share, created on first use.
 */
class MediaSessionHolder private constructor() {
    val mediaSession = MediaSession(CommonApplication.getContext(), "MediaNotification")

    companion object {
        private var instance: MediaSessionHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance() = instance ?: MediaSessionHolder().also { instance = it }

        /**
         * Ends the session; the next getInstance starts a new one.
         */
        @JvmStatic
        @Synchronized
        fun release() {
            instance?.mediaSession?.release()
            instance = null
        }
    }
}
