/*
 * Turns media arguments into a MediaStyle notification backed by the shared media session, and
 * sends music-player broadcasts when playback changes. buildMediaNotification fills metadata and
 * playback state, installs a MediaCallback that turns transport presses back into commands on the
 * args, activates the session and attaches its token to the builder. sendUpdate goes to
 * sendPlaybackUpdate, which sends two broadcasts per call. Both overridden entry points cast the
 * generic args to ArgsNotificationInfoMedia, so any other args type throws ClassCastException.
 */
package com.fenvolia.common8

import android.app.Notification
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.os.Handler
import async.ValueSource
import com.fenvolia.common.Icons
import com.fenvolia.common.web.ImageManager
import threading.ThreadRunner
import java.util.Random

class MediaNotificationHandler(notificationInfo: NotificationInfo) : NotificationHandler(notificationInfo) {
    /**
     * The base class's buildNotification refuses, with NotificationResult(false), on devices below
     * this level.
     */
    override fun getMinSdkVersion(): Int = Build.VERSION_CODES.LOLLIPOP

    public override fun createNotification(builder: Notification.Builder, args: ArgsNotificationInfoExtender): NotificationResult {
        return buildMediaNotification(builder, args as ArgsNotificationInfoMedia)
    }

    override fun sendUpdate(args: ArgsNotificationInfoExtender) {
        sendPlaybackUpdate(args as ArgsNotificationInfoMedia)
    }

    protected fun buildMediaNotification(builder: Notification.Builder, media: ArgsNotificationInfoMedia): NotificationResult {
        // Returns early, before any media session state is changed, when the notification does not
        // use media style.
        if (!notificationInfo.willUseMediaStyle()) return NotificationResult(false)
        val actionsToShowInMediaNotification = notificationInfo.actionsToShowInMediaNotification

        // One bitmap serves as both the art and the album art below.
        val icon = ImageManager.getImage(context, media.iconUrl)
        val mediaMeta = MediaMetadata.Builder()
                .putText(MediaMetadata.METADATA_KEY_TITLE, media.trackName)
                .putText(MediaMetadata.METADATA_KEY_ALBUM, media.albumName)
                .putText(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, media.albumName)
                .putText(MediaMetadata.METADATA_KEY_ARTIST, media.artistName)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, icon)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, icon)
        val playbackDuration = media.playbackDuration
        // The duration key is set only when a duration is known; null leaves it out of the
        // metadata.
        if (playbackDuration != null) {
            mediaMeta.putLong(MediaMetadata.METADATA_KEY_DURATION, playbackDuration)
        }
        val state = media.playbackState
        val position = media.playbackPosition
        val builderPlaybackState = PlaybackState.Builder()
        // Bitmask of transport actions the session advertises; controllers offer only these.
        val playBackCapabilityActions = PlaybackState.ACTION_PAUSE or
                PlaybackState.ACTION_PLAY or
                PlaybackState.ACTION_PLAY_PAUSE or
                PlaybackState.ACTION_SKIP_TO_NEXT or
                PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                PlaybackState.ACTION_STOP
        builderPlaybackState.setActions(playBackCapabilityActions)
        // The position given (0 when none) is reported at normal speed 1F.
        builderPlaybackState.setState(state, position ?: 0, 1F)
        // The action string of this custom action reaches MediaCallback.onCustomAction when
        // pressed and is passed to sendCommand.
        builderPlaybackState.addCustomAction(PlaybackState.CustomAction.Builder("blblal", "Blal", Icons.icon_ab_app).build())
        // The session is a shared instance, so each build replaces the previous metadata, playback
        // state and callback.
        val mediaSession = MediaSessionHolder.getInstance().mediaSession
        // Handler() binds to the Looper of whichever thread runs this block, so that thread must
        // have a Looper.
        ThreadRunner.runBlock { createSessionSignal(mediaSession, media) }.execute()
        mediaSession.setMetadata(mediaMeta.build())
        mediaSession.setPlaybackState(builderPlaybackState.build())
        // The session must be active for media controllers and the notification to pick it up.
        mediaSession.isActive = true
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)

        // The compact-view values are indices into the notification's action list, so they must
        // match actions added to the builder.
        builder.setStyle(Notification.MediaStyle()
                .setShowActionsInCompactView(*actionsToShowInMediaNotification)
                .setMediaSession(mediaSession.getSessionToken()))
        // Side effect on the shared notificationInfo: dismissing the notification stops the media
        // session.
        notificationInfo.actionDelete = GenericActionStopMediaSession()
        return NotificationResult(true)
    }

    fun getMetaChangedAction(): String {
        return MetaChangedAction
    }

    fun getPlaybackCompleteAction(): String {
        return PlayBackCompleteAction
    }

    fun getPlayStateChangedAction(): String {
        return PlayStateChangedAction
    }

    /**
     * Maps media session transport callbacks onto the commands carried by the args, so button
     * presses go back to whoever sent them.
     */
    class MediaCallback(private val media: ArgsNotificationInfoMedia) : MediaSession.Callback() {
        override fun onCustomAction(action: String, extras: Bundle?) {
            media.sendCommand(action)
        }

        override fun onSkipToPrevious() {
            media.sendCommand(media.previousCommand)
        }

        override fun onSkipToNext() {
            media.sendCommand(media.nextCommand)
        }

        override fun onPause() {
            media.sendCommand(media.pauseCommand)
        }

        override fun onPlay() {
            media.sendCommand(media.playCommand)
        }
    }

    private fun createSessionSignal(mediaSession: MediaSession, media: ArgsNotificationInfoMedia): ValueSource<*> {
        // Posts callbacks through a Handler created on the running thread; the returned
        // empty-string value only marks completion.
        mediaSession.setCallback(MediaCallback(media), Handler())
        return ValueSource.just("")
    }

    fun sendPlaybackUpdate(args: ArgsNotificationInfoMedia) {
        sendMediaBroadcast(getPlayStateChangedAction(), args)
        // A playstatechanged broadcast is always sent first; then metachanged follows when
        // playing, or playbackcomplete when not (isPlaying=false gives playstatechanged, then
        // playbackcomplete).
        sendMediaBroadcast(if (args.isPlaying) getMetaChangedAction() else getPlaybackCompleteAction(), args)
    }

    private fun sendMediaBroadcast(action: String, args: ArgsNotificationInfoMedia) {
        val intent = Intent(action)
        // A fresh random id per intent, so the two broadcasts of one update carry different ids.
        intent.putExtra("id", Random().nextInt())
        intent.putExtra("artist", args.artistName)
        intent.putExtra("album", args.albumName)
        intent.putExtra("track", args.trackName)
        intent.putExtra("playing", args.isPlaying)
        // ListSize here and position below are fixed values, not taken from the args.
        intent.putExtra("ListSize", 1)
        intent.putExtra("duration", args.playbackDuration)
        intent.putExtra("position", 1)
        context.sendBroadcast(intent)
    }

    companion object {
        /**
         * Action names in the stock Android music player's namespace, which receivers of that
         * player's broadcasts filter on.
         */
        private const val MetaChangedAction = "com.android.music.metachanged"
        private const val PlayStateChangedAction = "com.android.music.playstatechanged"
        private const val PlayBackCompleteAction = "com.android.music.playbackcomplete"
    }
}
