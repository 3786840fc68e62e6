/*
 * Delegates a property of type T to PreferenceStorage's object storage under prefName plus suffix,
 * holding the last value read or written in cachedValue.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class ObjectPref<T>(private val clzz: Class<T>, private val defaultValue: T, private val cacheEnabled: Boolean, private val suffix: String, private val prefName: String) {
    private var cachedValue: T? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Even with caching on, a null result is read from storage again on every get, since only
        // a non-null cache skips the read.
        if(cachedValue== null || !cacheEnabled) {
            cachedValue = clzz.cast(PreferenceStorage.getObject(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName), clzz))
        }
        // A null read leaves the cache null and returns defaultValue instead.
        return cachedValue ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        cachedValue = value
        PreferenceStorage.setObject(
            CommonApplication.getInstance(),
            PrefKeys.keyFor(property, suffix, prefName),
            value
        )
    }
}
