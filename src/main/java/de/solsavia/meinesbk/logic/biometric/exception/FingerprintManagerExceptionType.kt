/*
 * Gives names to the integer error codes that FingerprintManagerException formats, so a code can
 * be shown by name.
 */
package de.solsavia.meinesbk.logic.biometric.exception

enum class FingerprintManagerExceptionType(val value: Int) {
    BIOMETRIC_ERROR_HW_UNAVAILABLE(1),
    BIOMETRIC_ERROR_UNABLE_TO_PROCESS(2),
    BIOMETRIC_ERROR_TIMEOUT(3),
    BIOMETRIC_ERROR_NO_SPACE(4),
    BIOMETRIC_ERROR_CANCELED(5),
    BIOMETRIC_ERROR_LOCKOUT(7),
    BIOMETRIC_ERROR_VENDOR(8),
    BIOMETRIC_ERROR_LOCKOUT_PERMANENT(9),
    BIOMETRIC_ERROR_USER_CANCELED(10),
    BIOMETRIC_ERROR_NO_BIOMETRICS(11),
    BIOMETRIC_ERROR_HW_NOT_PRESENT(12);

    companion object {
        /**
         * Scans all constants in order and returns null for any unlisted code, such as 0 or 6, so
         * callers need a fallback.
         */
        fun findByValue(value: Int): FingerprintManagerExceptionType? {
            for (type in values()) {
                if (type.value == value) {
                    return type
                }
            }

            return null
        }
    }
}
