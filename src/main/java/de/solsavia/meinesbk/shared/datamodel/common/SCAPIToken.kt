/*
 * Holds an OAuth-style token response decoded by kotlinx.serialization, where SerialName maps the
 * JSON keys and the expiry fields count seconds.
 */
package de.solsavia.meinesbk.shared.datamodel.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SCAPIToken(
    @SerialName("access_token") val accessToken: String,
    @SerialName("expires_in") val secondsToAccessExpiration: Long,
    @SerialName("not-before-policy") val notBeforePolicy: Int,
    @SerialName("refresh_expires_in") val secondsToRefreshExpiration: Long,
    @SerialName("refresh_token") val refreshToken: String,
    val scope: String,
    @SerialName("session_state") val sessionState: String,
    @SerialName("token_type") val tokenType: String
)
