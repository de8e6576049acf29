/*
 * Reports FORMAT_TELEPHONE for any non-blank value containing a character outside the allowed
 * phone set.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataTelephoneValidatorImpl : SCFormViewDataTelephoneValidator {

    companion object {
        /**
         * In this raw string the character class allows digits, space, backslash, slash, plus and
         * hyphen, so parentheses or letters fail.
         */
        private const val pattern = """^([0-9 \\/+-]+)$"""
        private val regex = Regex(pattern = pattern, options = setOf(RegexOption.IGNORE_CASE))
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        return if (regex.containsMatchIn(input = value)) {
            emptyList()
        } else {
            listOf(SCFormOfflineValidationFailureCause.FORMAT_TELEPHONE)
        }
    }

}
