package de.solsavia.meinesbk.shared.datamodel.forms.validation

/**
 * [SCFormOnlineValidationResult] -> The enum list of possible and supported
 * result codes for  online validation easy to handle api response.
 */
enum class SCFormOnlineValidationResult(val code: Int) {
    /**
     * Codes must stay unique; from() returns the first match.
     */
    CODE_INVALID(0),

    CODE_VALID(1),

    CODE_EMPTY(2),

    CODE_TOO_SHORT(3),

    CODE_TOO_LONG(4),

    // Error from validation api, field has the required validation
    CODE_REQUIRED_ERROR(5),
    // Backend is not responding
    CODE_BACKEND_NOT_RESPONDING(6)
    ;

    companion object {
        /**
         * Unknown codes map to CODE_INVALID, so an unrecognised response counts as failed
         * validation.
         */
        fun from(code: Int) = values().firstOrNull { it.code == code } ?: CODE_INVALID
    }
}
