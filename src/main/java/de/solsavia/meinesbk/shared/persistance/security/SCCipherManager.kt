package de.solsavia.meinesbk.shared.persistance.security

import javax.crypto.Cipher

/**
 * Makes a cipher usable, e.g. by letting the user authenticate for it, and hands it back.
 */
interface SCCipherManager {
    fun requestCipher(cipher: Cipher, callback: SCCipherCallback)
}
