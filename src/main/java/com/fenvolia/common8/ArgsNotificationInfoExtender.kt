package com.fenvolia.common8

/**
 * Extra arguments that a NotificationHandler applies to a notification. className travels with the
 * JSON so that ArgsDeserializer can pick the subclass back.
 */
abstract class ArgsNotificationInfoExtender {
    val className: String = javaClass.name

    abstract fun createHandler(notificationInfo: NotificationInfo): NotificationHandler
}
