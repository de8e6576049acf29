/*
 * Serializable holder for a one-time password plus three session strings, whose serialized keys
 * come from the SerialName annotations.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SCAPIOneTimePassword(
    val otp: String,
    @SerialName("trlssess") val serverSession: String,
    @SerialName("feTypoUser") val userSession: String,
    @SerialName("sbkCookiePersistence") val sessionPersistence: String
)
