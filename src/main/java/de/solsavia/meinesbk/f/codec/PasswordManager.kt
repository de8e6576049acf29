/*
 * Turns a password into a hex string by streaming it through a caller-initialized Cipher, and
 * reverses this by parsing the hex and streaming it back through a cipher. Hex conversion comes
 * from HexBinary. The caller must set each cipher to the matching mode and key. Encryption logs
 * any Throwable and returns null, while decryption lets IOException propagate.
 */
package de.solsavia.meinesbk.f.codec

import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

object PasswordManager : HexBinary() {
    @Throws(IOException::class)
    fun decryptPassword(cipher: Cipher, encrypted: String): String? {
        val bytes = parseHex(encrypted)
        val cipherInputStream = CipherInputStream(ByteArrayInputStream(bytes), cipher)
        val values: ArrayList<Byte> = ArrayList()
        var nextByte: Int
        // Bytes are read one at a time until -1 and boxed into a list, then copied into a
        // ByteArray below.
        while (cipherInputStream.read().also { nextByte = it } != -1) {
            values.add(nextByte.toByte())
        }
        cipherInputStream.close()

        val passwordBytes = ByteArray(values.size)
        for (i in passwordBytes.indices) {
            passwordBytes[i] = values[i]
        }

        // Decoded with the platform default charset, the same charset encryptPassword uses to
        // encode.
        return String(passwordBytes, Charset.defaultCharset())
    }

    fun encryptPassword(cipher: Cipher, password: String): String? {
        return try {
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, cipher)
            cipherOutputStream.write(password.toByteArray(Charset.defaultCharset()))
            cipherOutputStream.flush()
            // Closing the CipherOutputStream completes the cipher operation, so the final block
            // reaches outputStream before it is hex-encoded.
            cipherOutputStream.close()
            toHex(outputStream.toByteArray())
        } catch (e: Throwable) {
            SCLog.e("PasswordManager", "encryptPassword: error while encrypting", e)
            null
        }
    }
}
