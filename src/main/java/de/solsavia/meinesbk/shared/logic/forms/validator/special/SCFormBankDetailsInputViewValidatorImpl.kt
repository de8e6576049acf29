/*
 * Validates the three bank-details inputs independently. Each returns its own empty-value cause
 * when the input is blank. A non-blank IBAN is handed to the owned IBAN validator, and that result
 * is returned unchanged. Non-blank names always pass.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator.special

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataIBANValidator
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataIBANValidatorImpl

class SCFormBankDetailsInputViewValidatorImpl : SCFormBankDetailsInputViewValidator {

    private val ibanValidator: SCFormViewDataIBANValidator = SCFormViewDataIBANValidatorImpl()

    override fun validateFirstName(value: String): List<SCFormOfflineValidationFailureCause> =
        if (value.isBlank()) listOf(SCFormOfflineValidationFailureCause.BANK_DETAILS_FIRSTNAME_EMPTY) else listOf()

    /**
     * Blankness is checked here first, so a blank IBAN gets IBAN_EMPTY and ibanValidator only ever
     * receives non-blank text.
     */
    override fun validateIBAN(value: String): List<SCFormOfflineValidationFailureCause> =
        if (value.isBlank()) {
            listOf(SCFormOfflineValidationFailureCause.BANK_DETAILS_IBAN_EMPTY)
        } else {
            ibanValidator.validateValue(value)
        }

    override fun validateLastName(value: String): List<SCFormOfflineValidationFailureCause> =
        if (value.isBlank()) {
            listOf(SCFormOfflineValidationFailureCause.BANK_DETAILS_NAME_EMPTY)
        } else {
            listOf()
        }
}
