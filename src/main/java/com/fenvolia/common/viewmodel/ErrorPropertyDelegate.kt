package com.fenvolia.common.viewmodel

import kotlin.reflect.KProperty

/**
 * A view state's error message, null while there is none.
 */
class ErrorPropertyDelegate {
    var message: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? = message
}
