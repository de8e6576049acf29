/*
 * Groups user, password, push device token and OS type strings into one serializable value.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

import kotlinx.serialization.Serializable

@Serializable
data class SCAPICredentials(
    val user: String,
    val password: String,
    val pushDeviceToken: String,
    val osType: String
)
