/*
 * Hashes a username for SCHashGenerator: it uppercases the name, takes the MD5 digest of its UTF-8
 * bytes and writes each byte as hex.
 */
package de.solsavia.meinesbk.f.lifecycle

import de.solsavia.meinesbk.shared.logic.common.SCHashGenerator
import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class Md5HashGenerator : SCHashGenerator {
    companion object {
        fun md5Hex(message: String): String? {
            try {
                // Uppercasing first makes "anna" and "ANNA" hash the same. It uses the device's
                // default locale.
                val messageUpperCase = message.uppercase(Locale.getDefault())
                val md = MessageDigest.getInstance("MD5")
                md.update(messageUpperCase.toByteArray(Charsets.UTF_8))
                val digest = md.digest()
                val sb = StringBuilder()
                for (b in digest) {
                    // The mask maps signed bytes to 0..255, so -1 becomes "ff".
                    sb.append(Integer.toHexString(b.toInt() and 0xFF))
                }
                return sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                SCLog.e("HashGenerator", "md5: could not hash string")
                return null
            }
        }
    }

    override fun getHashedUsername(username: String): String {
        // If MD5 is unavailable, the result is an empty string.
        return md5Hex(username) ?: ""
    }
}
