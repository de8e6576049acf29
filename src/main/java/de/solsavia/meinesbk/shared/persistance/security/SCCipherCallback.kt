/*
 * Receives the usable cipher from the cipher manager, or the secure store error.
 */
package de.solsavia.meinesbk.shared.persistance.security

import javax.crypto.Cipher

interface SCCipherCallback {
    fun onReceivedCipher(cipher: Cipher)
    fun onError(error: SCSecureStoreException)
}
