/*
 * Checks a postal code field. Blank input yields no causes. Any other value must be exactly four
 * or five ASCII digits, or FORMAT_ZIP is returned.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import kotlin.text.RegexOption

/**
 * Validates input for zip postal code from view model
 */
class SCFormViewDataZipValidatorImpl : SCFormViewDataZipValidator {

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return listOf()
        }
        // The regex runs on the raw value, not the trimmed one, so " 12345" with a leading space
        // fails.
        if (regex.matches(value)) {
            return listOf()
        }
        return listOf(SCFormOfflineValidationFailureCause.FORMAT_ZIP)
    }

    companion object {
        private val regex = "^[0-9]{4,5}$".toRegex(RegexOption.IGNORE_CASE)
    }
}
