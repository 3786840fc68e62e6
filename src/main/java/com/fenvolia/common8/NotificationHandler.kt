/*
 * Base for handlers that style a Notification.Builder from typed args. Callers go through
 * buildNotification, which checks the subclass's minimum API level before delegating to
 * createNotification; sendUpdate carries later changes.
 */
package com.fenvolia.common8

import android.app.Notification
import android.content.Context

abstract class NotificationHandler(val notificationInfo: NotificationInfo) {
    /**
     * Lazy, so notificationInfo.context is read on first use rather than during construction.
     */
    protected val context: Context by lazy {
        resolveContext(this)
    }

    private fun resolveContext(handler: NotificationHandler): Context = handler.notificationInfo.context

    protected abstract fun createNotification(builder: Notification.Builder, args: ArgsNotificationInfoExtender): NotificationResult

    abstract fun getMinSdkVersion (): Int

    fun buildNotification(builder: Notification.Builder, args: Any): NotificationResult{
        return if (AndroidVersionHelper.isBelow(getMinSdkVersion())) {
            NotificationResult(false)
        } else {
            // The cast throws ClassCastException for args that are not an
            // ArgsNotificationInfoExtender.
            createNotification(builder, args as ArgsNotificationInfoExtender)
        }
    }

    abstract fun sendUpdate(args: ArgsNotificationInfoExtender)
}
