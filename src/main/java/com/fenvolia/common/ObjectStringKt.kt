/*
 * Serializes any object to JSON with the Gson from GsonHolder.
 */
package com.fenvolia.common

fun Any.toObjectString() = toObjectStringInternal()

fun Any.toObjectStringInternal(): String {
    return let { GsonHolder.getGson().toJson(it) }
}
