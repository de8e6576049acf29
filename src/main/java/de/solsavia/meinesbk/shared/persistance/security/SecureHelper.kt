package de.solsavia.meinesbk.shared.persistance.security

import android.util.Base64

/**
 * Base64 text form of the encrypted bytes and IVs kept in the settings store.
 */
object SecureHelper {
    fun encodeBytes(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decodeBytes(value: String): ByteArray = Base64.decode(value, Base64.NO_WRAP)
}
