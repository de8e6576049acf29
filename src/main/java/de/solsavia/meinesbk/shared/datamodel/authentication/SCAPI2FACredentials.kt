/*
 * Serializable login payload carrying user, password, one-time password, push device token and OS
 * type.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

import kotlinx.serialization.Serializable

@Serializable
data class SCAPI2FACredentials(
    val user: String,
    val password: String,
    val otp: String,
    val pushDeviceToken: String,
    val osType: String
)
