package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable class with data for backend to save token
 */
@Serializable
data class SCAPIPushNotificationTokenUpdate(
    @SerialName("trlssess")
    val serverSession: String,
    @SerialName("feTypoUser")
    val userSession: String,
    @SerialName("sbkCookiePersistence")
    val sessionPersistence: String,
    val uuid: String,
    val osType: String,
)
