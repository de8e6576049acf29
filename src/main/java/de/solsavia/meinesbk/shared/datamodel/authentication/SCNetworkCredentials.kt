/*
 * Plain data pair holding a username and password as strings.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

data class SCNetworkCredentials(
    val username: String,
    val password: String,
)
