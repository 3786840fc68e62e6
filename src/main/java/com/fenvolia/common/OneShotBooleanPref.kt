/*
 * Tracks a one-time flag in storage with an in-memory done marker, so at most the first get on
 * each instance touches storage.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

// Reads true only the very first time; the stored flag is set on that first read
class OneShotBooleanPref(private val suffix: String, private val prefName: String) {
    private var done = false
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return try {
            if (done) false
            else {
                val appContext = CommonApplication.getInstance()
                val key = PrefKeys.keyFor(property, suffix, prefName)
                done = PreferenceStorage.getBooleanWithDefault(appContext, key, false)
                if (done) {
                    false
                } else {
                    PreferenceStorage.setBoolean(appContext, key, true)
                    true
                }
            }
        } finally {
            // Runs even when a storage call throws, so later gets return false at once and never
            // retry.
            done = true
        }
    }
}
