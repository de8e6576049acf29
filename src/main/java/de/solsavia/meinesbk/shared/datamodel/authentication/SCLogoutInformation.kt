/*
 * Pairs a logout cause with debug text that defaults to empty.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

data class SCLogoutInformation(
    val cause: SCLogoutCause,
    val debugInfo: String = "",
)
