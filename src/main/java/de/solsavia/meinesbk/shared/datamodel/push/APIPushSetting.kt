/*
 * Serializable wrapper holding the raw "pushNotificationSettings" JSON object untyped, which stays
 * null when that key is absent.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class APIPushSetting(
    @SerialName("pushNotificationSettings") var pushSettingsObj: JsonObject? = null
)
