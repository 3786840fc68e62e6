/*
 * Property delegate that reads and writes one named field of a target object through reflection; a
 * null target or a missing field makes reads return null and writes do nothing.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class FieldDelegate(private val target: Any?, private val fieldName: String) {

    private val field by lazy {
        target?.javaClass?.allDeclaredFields?.firstOrNull { it.name == fieldName }?.apply {
            isAccessible = true
        }
    }

    @Suppress("UNUSED_PARAMETER")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? = target?.let { field?.get(it) }

    @Suppress("UNUSED_PARAMETER")
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        target?.let { field?.set(it, value) }
    }
}
