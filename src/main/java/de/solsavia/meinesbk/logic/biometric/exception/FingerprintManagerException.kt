/*
 * Turns a numeric fingerprint error code and its message into an unchecked exception text. The
 * text names the error when the code is listed and prints the raw id otherwise.
 */
package de.solsavia.meinesbk.logic.biometric.exception

class FingerprintManagerException : RuntimeException {
    constructor(errorCode: Int, message: CharSequence?)
            : super(formatMessage(errorCode, message))

    companion object {
        private fun formatMessage(
            errorCode: Int,
            message: CharSequence?
        ): String {
            val exceptionType =
                FingerprintManagerExceptionType.findByValue(errorCode)
            if (exceptionType != null) {
                return "FingerprintManagerException: caused by error: ${exceptionType.name} ($message)"
            }

            // An unlisted code, such as 6, lands here. trimIndent drops the raw string's blank
            // edge lines and its indent.
            return """
                    FingerprintManagerException: caused by error message id: $errorCode ($message)
                """.trimIndent()
        }
    }
}
