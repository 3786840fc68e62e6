package com.fenvolia.common

/**
 * An installed app: its label, its package and an android.resource URI of its icon.
 */
data class AppInfo(val name: String, val packageName: String, val iconUri: String)
