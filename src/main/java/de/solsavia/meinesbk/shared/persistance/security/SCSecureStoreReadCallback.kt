/*
 * Delivers a read's result as text through onReadValue, or its failure through onError.
 */
package de.solsavia.meinesbk.shared.persistance.security

interface SCSecureStoreReadCallback<E> : SCSecureStoreCallback<E> {
    fun onReadValue(value: String)
}
