/*
 * Delegates a Boolean property to PreferenceStorage under the key prefName plus suffix, returning
 * defaultValue when nothing is stored; each set calls onChanged with the new value before writing
 * it.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class BooleanPref(private val defaultValue: Boolean = false, private val suffix: String = "", private val prefName: String, private val onChanged: ((Boolean) -> Unit)? = null) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return PreferenceStorage.getBooleanWithDefault(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName), defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        onChanged?.invoke(value)
        PreferenceStorage.setBoolean(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName), value)
    }
}
