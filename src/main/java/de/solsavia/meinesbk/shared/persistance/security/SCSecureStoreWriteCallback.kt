/*
 * Reports a finished write through onSuccess, or its failure through onError.
 */
package de.solsavia.meinesbk.shared.persistance.security

interface SCSecureStoreWriteCallback<E> : SCSecureStoreCallback<E> {
    fun onSuccess()
}
