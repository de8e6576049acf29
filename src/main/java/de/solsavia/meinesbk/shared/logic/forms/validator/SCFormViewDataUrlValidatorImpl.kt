/*
 * Validates a URL form value offline. Blank input passes. Any other value passes only when its
 * trimmed text parses as a URL, that URL is not empty and its scheme is https or ftp.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.URL

class SCFormViewDataUrlValidatorImpl : SCFormViewDataUrlValidator {

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return listOf()
        }
        // Every failing branch only logs and then falls through to the single FORMAT_URL cause
        // below. This includes a thrown parse error, so callers never see the exception. The
        // scheme test is exact string equality with the lowercase constants.
        try {
            val url = URL(value.trim())
            if (url.isEmpty()) {
                SCLog.d(TAG, "validateValue: url is empty: path or params missing")
            } else if (url.scheme() != SCHEME_HTTPS && url.scheme() != SCHEME_FTP) {
                SCLog.d(TAG, "validateValue: scheme doesn't match")
            } else {
                return listOf()
            }
        } catch (e: Exception) {
            SCLog.d(TAG, "validateValue: failed", e)
        }
        return listOf(SCFormOfflineValidationFailureCause.FORMAT_URL)
    }

    companion object {
        private const val TAG = "SCFormViewDataUrlValidatorImpl"

        private const val SCHEME_HTTPS = "https"
        private const val SCHEME_FTP = "ftp"
    }
}
