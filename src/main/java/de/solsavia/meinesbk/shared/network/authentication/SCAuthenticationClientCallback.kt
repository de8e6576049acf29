/*
 * Receives the backend's login response when a credential, dual or one time password login
 * succeeds, or the error otherwise.
 */
package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse

interface SCAuthenticationClientCallback {
    fun onAuthenticationSuccess(response: SCAPILoginResponse)
    fun onError(error: Throwable)
}
