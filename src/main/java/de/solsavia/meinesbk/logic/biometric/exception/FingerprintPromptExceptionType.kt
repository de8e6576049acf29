package de.solsavia.meinesbk.logic.biometric.exception

/**
 * Reasons why the fingerprint prompt can not be shown; the message becomes the exception message.
 */
enum class FingerprintPromptExceptionType(val message: String) {
    FINGERPRINT_NOT_AVAILABLE("fingerprint authentication is not available"),
    KEYSTORE_CAN_NOT_INITIALIZED("the key store can not be initialized"),
    CIPHER_NOT_INITIALIZED("the cipher is not initialized");
}
