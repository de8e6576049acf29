/*
 * Reports EMPTY when the value is empty or only whitespace, and no cause otherwise.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataRequiredValidatorImpl : SCFormViewDataRequiredValidator {

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        return if (value.trim().isBlank()) {
            listOf(SCFormOfflineValidationFailureCause.EMPTY)
        } else {
            emptyList()
        }
    }

}
