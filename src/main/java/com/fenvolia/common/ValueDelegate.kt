/*
 * A property delegate that returns the CachedValue wrapper itself, so readers call value on it.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class ValueDelegate<T>(private val funcToGet: () -> T?) {
    private var value = CachedValue(funcToGet)
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = value
}
