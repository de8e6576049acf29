/*
 * Holds a user name and password, serialized under the JSON keys "User" and "Password".
 */
package de.solsavia.meinesbk.datamodel.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginCredential(
    @SerialName("User") val username: String,
    @SerialName("Password") val password: String,
)
