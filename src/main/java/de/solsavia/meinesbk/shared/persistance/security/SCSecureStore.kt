package de.solsavia.meinesbk.shared.persistance.security

/**
 * Stores values encrypted; results and errors of type E go to the callbacks.
 */
interface SCSecureStore<E, R : SCSecureStoreReadCallback<E>, W : SCSecureStoreWriteCallback<E>> {
    fun read(level: SCSecureLevel, key: String, callback: R)
    fun write(level: SCSecureLevel, key: String, value: String, callback: W)
    fun remove(key: String)
}
