/*
 * Reports FORMAT_EMAIL for any non-blank value the address pattern does not match. Blank input
 * gives no causes.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataEmailValidatorImpl : SCFormViewDataEmailValidator {

    companion object {
        /**
         * The part after the last dot must be 2 to 5 letters, so a six-letter ending or one
         * containing digits fails.
         */
        private val regex = Regex(pattern = "^([a-zA-Z0-9_\\-.]+)@([a-zA-Z0-9_\\-.]+)\\.([a-zA-Z]{2,5})$", options = setOf(RegexOption.IGNORE_CASE))
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }

        return if (regex.containsMatchIn(input = value)) {
            emptyList()
        } else {
            listOf(SCFormOfflineValidationFailureCause.FORMAT_EMAIL)
        }
    }

}
