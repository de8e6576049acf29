/*
 * Maps the integer result codes of the form upload API to named outcomes.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.request

enum class SCAPIFormUploadResponseCode(val value: Int) {
    CODE_ERROR(0),
    CODE_SUCCESS(1),
    CODE_INVALID_API_KEY(2),
    CODE_INVALID_USER_SESSION(3),
    CODE_INVALID_FORM_NAME(4)
    ;
    companion object {
        /**
         * Any unmatched value, such as 7, falls back to CODE_ERROR instead of null.
         */
        fun from(value: Int) = values().firstOrNull { it.value == value } ?: CODE_ERROR
    }
}
