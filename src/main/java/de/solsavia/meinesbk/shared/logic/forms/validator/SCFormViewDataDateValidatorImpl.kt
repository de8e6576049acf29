/*
 * Adapts the boolean date check to the form-validator contract. Blank input gives no causes, and
 * any value the date check rejects gives the single cause FORMAT_DATE.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataDateValidatorImpl : SCFormViewDataDateValidator {

    private val dateValidator: DateValidator = DateValidatorImpl()

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val isValid = dateValidator.isDateValid(value)
        return if (isValid) {
            emptyList()
        } else {
            listOf(SCFormOfflineValidationFailureCause.FORMAT_DATE)
        }
    }

}
