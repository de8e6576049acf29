/*
 * Common error callback of the secure store callbacks; onError receives a failure of type E.
 */
package de.solsavia.meinesbk.shared.persistance.security

interface SCSecureStoreCallback<E> {
    fun onError(error: E)
}
