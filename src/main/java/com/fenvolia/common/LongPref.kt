/*
 * Delegates a Long property to PreferenceStorage under prefName plus suffix, passing each read
 * through customGetter.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class LongPref(private val defaultValue: Long = 0, private val suffix: String = "", private val prefName: String, private val customGetter: (Long) -> Long = {it}) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Long {
        val value = PreferenceStorage.getLong(CommonApplication.getInstance(), PrefKeys.keyFor(property,suffix,prefName), defaultValue)
        // Only reads are transformed: with a getter {it * 2}, a stored 5 reads as 10, yet setting
        // 10 stores 10.
        return customGetter(value)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        PreferenceStorage.setLong(CommonApplication.getInstance(), PrefKeys.keyFor(property,suffix,prefName), value)
    }

}
