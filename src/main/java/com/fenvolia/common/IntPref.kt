package com.fenvolia.common

import kotlin.reflect.KProperty

class IntPref(private val defaultValue: Int = 0, private val suffix: String = "", private val prefName: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int = readValue(property) ?: defaultValue
    private fun readValue(property: KProperty<*>): Int? {
        // If tryOrElse gives null, getValue falls back to defaultValue. The non-null prefName is
        // always the key.
        return tryOrElse {
            PreferenceStorage.getInt(CommonApplication.getInstance(), PrefKeys.keyFor(property,suffix,prefName), defaultValue)
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        PreferenceStorage.setInt(CommonApplication.getInstance(), PrefKeys.keyFor(property,suffix,prefName), value)
    }
}
