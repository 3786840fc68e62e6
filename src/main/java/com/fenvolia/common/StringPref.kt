/*
 * Delegates a nullable String property to PreferenceStorage under prefName plus suffix, falling
 * back to defaultValue on reads.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

open class StringPref(private val defaultValue: String? = null, private val suffix: String = "", private val prefName: String, private val customGetter: ((String?) -> String?)? = null)  {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        val value = tryOrElse { readString(property) } ?: defaultValue
        // Empty counts as unset: a stored "" with defaultValue "x" returns "x", as does a null
        // from tryOrElse.
        return if(value.isNullOrEmpty()) defaultValue else value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        var newValue = value
        // customGetter runs on writes, not reads; if it returns null, the passed value is stored
        // unchanged.
        customGetter?.let {customGetterNN ->
            customGetterNN(newValue)?.let {
                newValue = it
            }
        }

        PreferenceStorage.setString(CommonApplication.getInstance(), PrefKeys.keyFor(property,suffix,prefName), newValue)
    }

    private fun readString(property: KProperty<*>): String? {
        return PreferenceStorage.getString2(CommonApplication.getInstance(), PrefKeys.keyFor(property, suffix, prefName))
    }
}
