/*
 * Reports FORMAT_MONTH_YEAR for any non-blank value that is not a two-digit month, a dot and a
 * four-digit year.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataMonthYearValidatorImpl : SCFormViewDataMonthYearValidator {

    companion object {
        /**
         * The month must be 01 to 12 with its leading zero, and the year must be 1000 to 2999.
         */
        private val regex = Regex(pattern = "^((0[1-9])|(1[0-2]))[.](([1-2][0-9][0-9][0-9]))$", options = setOf(RegexOption.IGNORE_CASE))
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }

        return if (regex.containsMatchIn(input = value)) {
            emptyList()
        } else {
            listOf(SCFormOfflineValidationFailureCause.FORMAT_MONTH_YEAR)
        }
    }

}
