package de.solsavia.meinesbk.shared.datamodel.forms.request

/**
 * App model : result code of the form API request
 */
enum class SCFormUploadResult(val value: Int) {
    SUCCEEDED(0),

    FAILED(1),

    CANCELED(-1);

    companion object {
        /**
         * Unmatched values fall back to FAILED, never to CANCELED.
         */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: FAILED
    }
}
