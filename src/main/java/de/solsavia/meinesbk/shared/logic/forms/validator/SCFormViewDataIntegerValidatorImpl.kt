/*
 * Checks for a whole non-negative number. Decimal separators, values that do not parse as Int and
 * negative values are reported as separate causes.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataIntegerValidatorImpl : SCFormViewDataIntegerValidator {

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()

        // This is checked apart from parsing, so "1,5" yields both INTEGER_FLOAT and
        // FORMAT_INTEGER.
        if (value.contains(char = ',') || value.contains(char = '.')) {
            result.add(element = SCFormOfflineValidationFailureCause.INTEGER_FLOAT)
        }

        // toIntOrNull accepts a leading sign but returns null for spaces or for values beyond the
        // Int range, and those give FORMAT_INTEGER.
        value.toIntOrNull()?.let { intValue ->
            if (intValue < 0) {
                result.add(element = SCFormOfflineValidationFailureCause.INTEGER_NEGATIVE)
            }
        } ?: run {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_INTEGER)
        }

        return result
    }

}
