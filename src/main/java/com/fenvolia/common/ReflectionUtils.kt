/*
 * Reflection helpers for fields: allDeclaredFields calls Class.getDeclaredFields through a Method
 * looked up once and cached, and findDeclaredField picks a field by name, makes it accessible, or
 * throws ReflectionException.
 */
@file:Suppress("UNCHECKED_CAST")

package com.fenvolia.common

import java.lang.reflect.Field
import java.lang.reflect.Method

// Calls Class.getDeclaredFields through reflection instead of directly
val Class<*>.allDeclaredFields: Array<Field>
    get() {
        return getDeclaredFieldsMethod.invoke(this) as Array<Field>
    }

private val getDeclaredMethodsMethod by lazy {
    Class::class.java.declaredMethods
        .firstOrNull {
            it.name == "getDeclaredMethods"
        } as Method
}

private val getDeclaredFieldsMethod by lazy {
    Class::class.java.declaredMethods
        .firstOrNull {
            it.name == "getDeclaredFields"
        } as Method
}

fun Class<*>.findDeclaredField(
    name: String,
    message: String?,
    recurse: Boolean
): Field {
    // Both branches yield only this class's own declared fields; superclasses are not searched.
    val fields = if (!recurse) declaredFields else allDeclaredFields
    return (fields.firstOrNull { it.name == name } ?: throw ReflectionException(
        message ?: "${this.name}:${name}"
    ))
        .apply { isAccessible = true }
}
