/*
 * Decodes JSON text or trees into serializable types with a Json instance that ignores unknown
 * keys, so extra fields in a payload don't fail decoding; encoding uses the default Json settings.
 */
package de.solsavia.meinesbk.shared.datamodel.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

/**
 * Helps with some JSON encoding/decoding operations
 */
object SCJson {

    inline fun <reified T> decodeFromString(json: String) : T {
        val format = Json {
            ignoreUnknownKeys = true
        }
        // The serializer is resolved from the reified type argument, so callers need not pass one.
        return format.decodeFromString(format.serializersModule.serializer(), json)
    }

    fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, json: String) : T {
        return Json {
            ignoreUnknownKeys = true
        }.decodeFromString(deserializer, json)
    }

    fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T) : String {
        // Uses the default Json, not the lenient configuration that the decoders build.
        return Json.encodeToString(serializer, value)
    }

    fun <T> decodeFromJsonElement(deserializer: DeserializationStrategy<T>,  element: JsonElement) : T {
        return Json {
            ignoreUnknownKeys = true
        }.decodeFromJsonElement(deserializer, element)
    }
}
