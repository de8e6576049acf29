package de.solsavia.meinesbk.shared.network.common

/**
 * Requests OAuth access tokens for the backend.
 */
interface SCJWTRequestManager {
    fun requestNewToken(callback: SCRequestCallback)
    fun requestNewTokenWithRefreshToken(refreshToken: String, callback: SCRequestCallback)
}
