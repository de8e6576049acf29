package de.solsavia.meinesbk.shared.network.common

/**
 * Holds the access token and fetches a new one when needed.
 */
interface JWTManager {
    /**
     * The value of the Authorization header: token type and access token.
     */
    fun getAuthorizationValue(): String
    fun isTokenValid(): Boolean
    fun requestAccessToken(callback: JWTManagerCallback)
}
