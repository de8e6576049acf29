/*
 * Request body holding three session strings and a push setting, serialized under the JSON keys
 * given by SerialName.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding requires all four keys.
 */
@Serializable
data class APIPushSettingRequest(

    @SerialName("trlssess")
    val serverSession: String,

    @SerialName("feTypoUser")
    val userSession: String,

    @SerialName("sbkCookiePersistence")
    val sessionPersistence: String,

    @SerialName("pushNotificationSettings")
    val pushSettings: SCAPIFeaturePushSetting
)
