/*
 * Binds a setting to its table so its live value can be read or written.
 */
package com.fenvolia.common

import androidx.annotation.Keep

@Keep
data class SettingWithType(val type: SettingType, val setting: Setting) {
    /**
     * Uses the enum name, e.g. "Global:foo".
     */
    val id get() = "$type:${setting.name}"
    /**
     * Falls back to an empty string when the lookup yields null.
     */
    val valueFromSystem
        get() = tryOrElse {
            type.getter(setting.name)
        } ?: ""

    fun setInSystem() {
        type.setter(setting.name, setting.value ?: "")
    }

    override fun toString(): String {
        return "${type} - ${setting.name}: ${setting.value}"
    }
}
