package com.fenvolia.common8

/**
 * Whether a NotificationHandler styled the notification.
 */
data class NotificationResult(val handled: Boolean)
