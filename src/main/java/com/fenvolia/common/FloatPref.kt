package com.fenvolia.common

import kotlin.reflect.KProperty

/**
 * Since prefName is non-null, PrefKeys uses it plus the suffix as the key. The property name never
 * matters.
 */
class FloatPref(private val defaultValue: Float, private val suffix: String, private val prefName: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Float {
        return PreferenceStorage.getFloat(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName), defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
        PreferenceStorage.setFloat(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName), value)
    }
}
