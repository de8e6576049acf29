/*
 * Models a push token response whose single required field is the uuid string.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIPushNotificationTokenResponse(
    val uuid: String
)
