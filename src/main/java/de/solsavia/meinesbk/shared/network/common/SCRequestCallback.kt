package de.solsavia.meinesbk.shared.network.common

/**
 * Result of a backend request: the response body as text, or the error.
 */
interface SCRequestCallback {
    fun onResponse(response: String)
    fun onError(throwable: Throwable)
    fun shouldLogError(throwable: Throwable): Boolean
}
