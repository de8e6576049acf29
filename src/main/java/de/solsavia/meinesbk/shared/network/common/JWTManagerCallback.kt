/*
 * Told whether requesting a new access token finished, or failed with an error.
 */
package de.solsavia.meinesbk.shared.network.common

interface JWTManagerCallback {
    fun tokenRequestFinished()
    fun tokenRequestFailed(throwable: Throwable)
}
