package com.fenvolia.common

import kotlin.reflect.KProperty

abstract class PrefKeys {
    companion object {
        // An explicit pref name replaces the property name; the suffix follows either
        fun buildKey(name: String, suffix: String, prefName: String?): String {
            return (prefName ?: name) + suffix
        }

        /**
         * A non-null prefName replaces the property name; the suffix is kept.
         */
        fun keyFor(property: KProperty<*>, suffix: String, prefName: String?): String {
           return buildKey(property.name, suffix, prefName)
        }
    }
}
