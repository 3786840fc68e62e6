/*
 * Deserializes a JSON object into the concrete ArgsNotificationInfoExtender subclass named in its
 * "className" field, handing the whole object to the shared Gson instance.
 */
package com.fenvolia.common8

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.fenvolia.common.GsonHolder
import java.lang.reflect.Type

class ArgsDeserializer : JsonDeserializer<ArgsNotificationInfoExtender> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): ArgsNotificationInfoExtender? {
        val className = json?.asJsonObject?.get("className")?.asString ?: return null
        // Loads the class without running its static initializers; asSubclass throws
        // ClassCastException if the named class does not extend ArgsNotificationInfoExtender.
        val argsClass = Class.forName(className, false, ArgsDeserializer::class.java.classLoader).asSubclass(ArgsNotificationInfoExtender::class.java)
        return GsonHolder.getGson().fromJson(json, argsClass)
    }
}
