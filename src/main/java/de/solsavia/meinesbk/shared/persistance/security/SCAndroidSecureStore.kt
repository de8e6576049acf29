/*
 * Encrypts and decrypts string values with AES/CBC keys kept in the Android Keystore, and stores
 * the ciphertext and IVs as strings in SCSettingsStore. write and read both go through
 * requestCipher. It loads the Keystore, creates a key for the level if needed, builds a cipher in
 * initCipher, then passes that cipher to SCCipherManager with a WriteCallback or a ReadCallback.
 * When the callback gets the cipher, it either encrypts and stores the value or loads and decrypts
 * it, then reports success or an SCSecureStoreException to the caller's callback. Each security
 * level uses its own Keystore alias, and each value key has its own IV entry beside the
 * ciphertext.
 */
package de.solsavia.meinesbk.shared.persistance.security

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Log

import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.security.SCSecureStoreExceptions.ILLEGAL_ARGUMENT
import de.solsavia.meinesbk.shared.persistance.security.SCSecureStoreExceptions.INITIALIZATION
import de.solsavia.meinesbk.shared.persistance.security.SCSecureStoreExceptions.KEY_INVALIDATED
import de.solsavia.meinesbk.shared.persistance.security.SCSecureStoreExceptions.UNKNOWN
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec

/**
 * KeyGenParameterSpec and the AndroidKeyStore key generator used here need Build.VERSION_CODES.M
 * or later.
 */
@TargetApi(Build.VERSION_CODES.M)
class SCAndroidSecureStore(private val settingsStore: SCSettingsStore,
                           private val cipherManager: SCCipherManager) :
    SCSecureStore<SCSecureStoreException, SCSecureStoreReadCallback<SCSecureStoreException>, SCSecureStoreWriteCallback<SCSecureStoreException>> {

    companion object {
        private const val TAG = "SCAndroidSecureStore"

        /**
         * Seconds after the user last authenticated to the device during which USER_AUTHENTICATION
         * keys can be used without asking again.
         */
        private const val USER_AUTHENTICATION_VALID_SECONDS = 5

        /**
         * The IV of the most recent write, whatever its key. Each value's own IV is stored beside
         * it under "<key>_IV", which decryption reads first.
         */
        private const val LAST_USED_IV_SHARED_PREF_KEY = "LAST_USED_IV_SHARED_PREF_KEY"

        /**
         * Keystore aliases, one per SCSecureLevel, picked by keyForLevel; data written under one
         * level's alias cannot be decrypted with another level's key.
         */
        const val SC_KEY_USER_AUTHENTICATION = "SC_KEY_USER_AUTHENTICATION"
        const val SC_KEY_USER_AUTHENTICATION_BIOMETRIC = "SC_KEY_USER_AUTHENTICATION_BIOMETRIC"
        const val SC_KEY_APP_AUTHENTICATION = "SC_KEY_APP_AUTHENTICATION"
    }

    /**
     * Stays null until initKeyStore first runs. Each cipher request loads it again.
     */
    private var keyStore: KeyStore? = null

    override fun write(level: SCSecureLevel, key: String, value: String, callback: SCSecureStoreWriteCallback<SCSecureStoreException>) {
        requestCipher(level, Cipher.ENCRYPT_MODE, key, WriteCallback(this, key, value, callback), callback)
    }

    override fun read(level: SCSecureLevel, key: String, callback: SCSecureStoreReadCallback<SCSecureStoreException>) {
        requestCipher(level, Cipher.DECRYPT_MODE, key, ReadCallback(this, key, callback), callback)
    }

    /**
     * Removes only the ciphertext entry; the value's "<key>_IV" entry and the Keystore key stay in
     * place.
     */
    override fun remove(key: String) {
        settingsStore.edit().remove(key).apply()
    }

    /**
     * When encrypting, the Keystore picks a fresh random IV, which is then stored for the key. When
     * decrypting, the key's stored IV is read back. If no IV is stored, building IvParameterSpec throws,
     * and requestCipher reports that as INITIALIZATION.
     */
    private fun initCipher(level: SCSecureLevel, encryptionMode: Int, valueKey: String): Cipher {
        // This transformation must match the block mode and padding the key was generated with in
        // initKeyStore, or cipher.init fails.
        val cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES +
                "/" + KeyProperties.BLOCK_MODE_CBC +
                "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        val key = keyForLevel(level)
        // If keyStore is null or the alias is missing, secretKey is null and cipher.init throws,
        // which requestCipher reports as INITIALIZATION.
        val secretKey = keyStore?.getKey(key, null)
        if (encryptionMode == Cipher.ENCRYPT_MODE) {
            cipher.init(encryptionMode, secretKey)
            setIv(cipher.iv, valueKey)
        } else {
            val iv = getIv(valueKey)
            cipher.init(encryptionMode, secretKey, IvParameterSpec(iv))
        }
        return cipher
    }

    private fun setIv(iv: ByteArray, valueKey: String) {
        val stringIv = SecureHelper.encodeBytes(iv)
        // put takes the stored value first and the preference key second, as in setEncryptedValue;
        // one edit writes the same encoded IV both as last-used and under the value's own key.
        settingsStore.edit().put(stringIv, LAST_USED_IV_SHARED_PREF_KEY).put(stringIv, "${valueKey}_IV").apply()
    }

    private fun getIv(valueKey: String): ByteArray? {
        // A value with no IV entry of its own falls back to the last-used IV, so decryption then
        // uses whatever IV the most recent write produced.
        val stringIv = settingsStore.getString("${valueKey}_IV") ?: settingsStore.getString(LAST_USED_IV_SHARED_PREF_KEY)
        return stringIv?.let {
            SecureHelper.decodeBytes(stringIv)
        }
    }

    private fun removeIv() {
        // Only the shared last-used entry is dropped, and per-key "<key>_IV" entries stay; with it
        // gone, the next initKeyStore generates the level's key again.
        settingsStore.edit().remove(LAST_USED_IV_SHARED_PREF_KEY).apply()
    }

    private fun keyForLevel(level: SCSecureLevel): String {
        return when (level) {
            SCSecureLevel.USER_AUTHENTICATION_BIOMETRIC -> SC_KEY_USER_AUTHENTICATION_BIOMETRIC
            SCSecureLevel.USER_AUTHENTICATION -> SC_KEY_USER_AUTHENTICATION
            SCSecureLevel.APP -> SC_KEY_APP_AUTHENTICATION
        }
    }

    private fun initKeyStore(level: SCSecureLevel, errorCallback: SCSecureStoreCallback<SCSecureStoreException>): Boolean {
        SCLog.d(TAG, "initKeyStore:")
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyStore?.load(null)
            val iv = settingsStore.getString(LAST_USED_IV_SHARED_PREF_KEY)
            // A key is generated for this level while no IV is stored, or when this level has no
            // key yet.
            if (iv == null || keyStore?.containsAlias(keyForLevel(level)) != true) {
                SCLog.d(TAG, "initKeyStore: found IV")
                // Example: on the first APP write no IV is stored, so SC_KEY_APP_AUTHENTICATION is
                // generated; that write stores a last-used IV, so a later APP read, with the alias
                // present, skips generation.
                val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                val keyGenParameterSpecBuilder = KeyGenParameterSpec.Builder(keyForLevel(level), purposes)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                // USER_AUTHENTICATION keys work for USER_AUTHENTICATION_VALID_SECONDS after any
                // device authentication; biometric keys get no validity window, so the Keystore
                // asks for authentication on each cipher operation.
                when (level) {
                    SCSecureLevel.USER_AUTHENTICATION -> {
                        keyGenParameterSpecBuilder.setUserAuthenticationRequired(true)
                        keyGenParameterSpecBuilder.setUserAuthenticationValidityDurationSeconds(USER_AUTHENTICATION_VALID_SECONDS)
                    }
                    SCSecureLevel.USER_AUTHENTICATION_BIOMETRIC -> {
                        keyGenParameterSpecBuilder.setUserAuthenticationRequired(true)
                    }
                    else -> {
                        // app level keys require no user authentication
                    }
                }
                val keyGenParameterSpec = keyGenParameterSpecBuilder.build()
                keyGenerator.init(keyGenParameterSpec)
                keyGenerator.generateKey()
            }
            // true means keyStore is loaded and the level's key exists; on false the error has
            // already gone to errorCallback, so callers just return.
            return true
        } catch (e: Exception) {
            SCLog.e(TAG, "initKeyStore: failed do init key store", e)
            onError(errorCallback, INITIALIZATION.error(), "error initializing key store", e)
            return false
        }
    }

    /**
     * Fills the passed exception object with reason and cause before forwarding it; the defaults
     * overwrite both fields with null.
     */
    private fun onError(callback: SCSecureStoreCallback<SCSecureStoreException>, error: SCSecureStoreException, reason: String? = null, exception: Exception? = null) {
        error.reason = reason
        error.exception = exception
        callback.onError(error)
    }

    private fun requestCipher(level: SCSecureLevel, encryptionMode: Int, valueKey: String, cipherCallback: SCCipherCallback, errorCallback: SCSecureStoreCallback<SCSecureStoreException>) {
        val whatsCrypting = stringForCipherMode(encryptionMode)
        // Key store setup must run first, because initCipher reads the key through keyStore.
        if (!initKeyStore(level, errorCallback)) {
            return
        }
        val cipher: Cipher
        try {
            cipher = initCipher(level, encryptionMode, valueKey)
        } catch (e: KeyPermanentlyInvalidatedException) {
            // the key has been invalidated, so the stored IV is discarded
            removeIv()
            // cipher.init throws this for user-authentication keys the Keystore has invalidated,
            // for example after the secure lock screen is disabled; it is reported as
            // KEY_INVALIDATED to keep it apart from other setup failures.
            this.onError(errorCallback, KEY_INVALIDATED.error(), exception = e)
            return
        } catch (e: Exception) {
            Log.e(TAG, "requestCipher: $whatsCrypting failed to create cipher", e)
            this.onError(errorCallback, INITIALIZATION.error(), exception = e)
            return
        }
        // The cipher goes to cipherManager along with cipherCallback, whose onReceivedCipher does
        // the encryption or decryption and whose onError forwards failures to the caller.
        cipherManager.requestCipher(cipher, cipherCallback)
    }

    /**
     * Used only in the log message; any mode other than ENCRYPT_MODE is labelled as decrypt.
     */
    private fun stringForCipherMode(encryptionMode: Int): String {
        return when (encryptionMode) {
            Cipher.ENCRYPT_MODE -> "(encrypt)"
            else -> "(decrypt)"
        }
    }

    private fun encrypt(password: String, cipher: Cipher, callback: SCSecureStoreWriteCallback<SCSecureStoreException>) : String? {
        try {
            // Empty input is rejected before the cipher is touched.
            if (password.isEmpty()) {
                SCLog.e(TAG, "encrypt: password is empty")
                onError(callback, ILLEGAL_ARGUMENT.error(), "value to encrypt is empty")
                return null
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(byteArrayOutputStream, cipher)
            cipherOutputStream.write(password.toByteArray(Charset.defaultCharset()))
            cipherOutputStream.flush()
            // close() finalizes the cipher and writes the last padded block, which flush alone
            // leaves buffered; for example, a 5-byte value becomes one 16-byte block and a 16-byte
            // value becomes 32 bytes, since PKCS7 always adds padding.
            cipherOutputStream.close()
            val encryptedBytes = byteArrayOutputStream.toByteArray()
            return SecureHelper.encodeBytes(encryptedBytes)
        } catch (e: Exception) {
            SCLog.e(TAG, "encrypt: error while encrypting", e)
            onError(callback, UNKNOWN.error(), exception = e)
        }
        // null means the failure has already been reported to callback, so WriteCallback returns
        // without reporting it again.
        return null
    }

    /**
     * Exceptions from decoding or decrypting are not caught here; ReadCallback turns them into
     * UNKNOWN.
     */
    private fun decrypt(cipher: Cipher, secret: String): String {
        val encryptedData = SecureHelper.decodeBytes(secret)
        val cipherInputStream = CipherInputStream(ByteArrayInputStream(encryptedData), cipher)
        val values = ArrayList<Byte>()
        // Reads one byte at a time until -1 marks the end of the stream, then copies the boxed
        // list into a ByteArray.
        var nextByte: Int = cipherInputStream.read()
        while (nextByte != -1) {
            values.add(nextByte.toByte())
            nextByte = cipherInputStream.read()
        }
        cipherInputStream.close()
        val byteArray = ByteArray(values.size)
        for (i in byteArray.indices) {
            byteArray[i] = values[i]
        }
        // Must use the same charset as encrypt, or the decoded text differs from what was written.
        return String(byteArray, Charset.defaultCharset())
    }

    private fun getEncryptedValue(key: String): String? {
        // Ciphertext sits directly under the caller's key, and its IV under the same key plus
        // "_IV".
        return settingsStore.getString(key)
    }

    private fun setEncryptedValue(key: String, value: String) {
        settingsStore.edit().put(value, key).apply()
    }

    /**
     * Runs once the cipher for a write is available; onSuccess is called only after the ciphertext
     * is stored.
     */
    private class WriteCallback(private val secureStore: SCAndroidSecureStore, private val key: String, private val value: String, private val callback: SCSecureStoreWriteCallback<SCSecureStoreException>)
        : SCCipherCallback {

        override fun onReceivedCipher(cipher: Cipher) {
            val encrypted = secureStore.encrypt(value, cipher, callback) ?: return
            if (encrypted.isEmpty()) {
                secureStore.onError(callback, ILLEGAL_ARGUMENT.error(), "encrypted value is null or empty")
                return
            }
            secureStore.setEncryptedValue(key, encrypted)
            callback.onSuccess()
        }

        override fun onError(error: SCSecureStoreException) {
            callback.onError(error)
        }
    }

    /**
     * Loads the stored ciphertext and decrypts it; a missing value, a decryption failure or an
     * empty result each end in onError, so onReadValue only receives non-empty text.
     */
    private class ReadCallback(private val secureStore: SCAndroidSecureStore, private val key: String, private val callback: SCSecureStoreReadCallback<SCSecureStoreException>)
        : SCCipherCallback {

        override fun onReceivedCipher(cipher: Cipher) {
            val encryptedValue = secureStore.getEncryptedValue(key)
            if (encryptedValue.isNullOrEmpty()) {
                secureStore.onError(callback, ILLEGAL_ARGUMENT.error(), "encrypted value is null or empty")
                return
            }
            val decryptedData = try {
                secureStore.decrypt(cipher, encryptedValue)
            } catch (e: Exception) {
                secureStore.onError(callback, UNKNOWN.error(), exception = e)
                return
            }
            if (decryptedData.isEmpty()) {
                secureStore.onError(callback, ILLEGAL_ARGUMENT.error(), "decrypted value is null or empty")
                return
            }
            callback.onReadValue(decryptedData)
        }

        override fun onError(error: SCSecureStoreException) {
            callback.onError(error)
        }
    }

}
