package de.solsavia.meinesbk.security.cipher

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import javax.crypto.Cipher

/**
 * Holds a FingerprintManagerCompat.CryptoObject created for the given cipher.
 */
class CipherWrapper(cipher: Cipher) {
    /**
     * Created once at construction, so getCryptoObject always returns the same instance.
     */
    private val cryptoObject = FingerprintManagerCompat.CryptoObject(cipher)

    fun getCryptoObject(): FingerprintManagerCompat.CryptoObject = cryptoObject
}
