package com.fenvolia.common8

import com.fenvolia.common.CommonApplication
import com.fenvolia.common.sendCommand

/**
 * What a media notification shows (track, album, artist, art, playback state as a
 * PlaybackState.STATE_* value) and the Tasker commands its transport controls send.
 */
class ArgsNotificationInfoMedia(
    val trackName: String? = null,
    val albumName: String? = null,
    val artistName: String? = null,
    val iconUrl: String? = null,
    val playbackDuration: Long? = null,
    val playbackPosition: Long? = null,
    val playbackState: Int = 0,
    val isPlaying: Boolean = false,
    val previousCommand: String? = null,
    val nextCommand: String? = null,
    val pauseCommand: String? = null,
    val playCommand: String? = null
) : ArgsNotificationInfoExtender() {
    override fun createHandler(notificationInfo: NotificationInfo): NotificationHandler = MediaNotificationHandler(notificationInfo)

    /**
     * A control without a command does nothing.
     */
    fun sendCommand(command: String?) {
        if (command != null) CommonApplication.getContext().sendCommand(command)
    }
}
