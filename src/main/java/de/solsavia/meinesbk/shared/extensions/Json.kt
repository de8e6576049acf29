/*
 * Reads typed children out of a kotlinx JsonObject and turns loosely typed Kotlin values into JSON
 * trees. Each get* function throws when the key is absent or the child has another JSON type,
 * while each *OrNull variant returns null instead. toJson, toJsonObject and toJsonElement call one
 * another recursively, so nested maps, lists and arrays become nested JSON objects and arrays.
 */
package de.solsavia.meinesbk.shared.extensions

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A missing key fails at the !! and a child of another type fails in the jsonArray cast, so call
 * this only where the key is certain.
 */
fun JsonObject.getArray(key: String): JsonArray = this[key]!!.jsonArray
fun JsonObject.getArrayOrNull(key: String): JsonArray? =
    if (this.containsKey(key)) this[key] as? JsonArray else null

fun JsonObject.getObject(key: String): JsonObject = this[key]!!.jsonObject
fun JsonObject.getObjectOrNull(key: String): JsonObject? =
    if (this.containsKey(key)) this[key] as? JsonObject else null

fun JsonObject.getPrimitive(key: String): JsonPrimitive = this[key]!!.jsonPrimitive
/**
 * JsonNull is itself a JsonPrimitive, so a key mapped to JSON null returns JsonNull here rather
 * than null.
 */
fun JsonObject.getPrimitiveOrNull(key: String): JsonPrimitive? =
    if (this.containsKey(key)) this[key] as? JsonPrimitive else null

fun Map<*, *>.toJson(): String {
    return Json.encodeToString(this.toJsonObject())
}

/**
 * Keys become their string form through the template, so a null key turns into "null", and keys
 * with the same string form collapse to the last one in toMap.
 */
fun Map<*, *>.toJsonObject(): JsonObject = JsonObject(
    this.entries
        .map { "${it.key}" to it.value.toJsonElement() }
        .toMap()
)

/**
 * Any type not listed, such as an enum or Char, falls back to its toString as a JSON string; for
 * example listOf(1, null, "a") becomes [1,null,"a"].
 */
fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        null -> JsonNull
        is Number -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Map<*, *> -> this.toJsonObject()
        is Iterable<*> -> JsonArray(this.map { it.toJsonElement() })
        is Array<*> -> JsonArray(this.map { it.toJsonElement() })
        else -> JsonPrimitive(this.toString())
    }
}
