/*
 * Validates a bank-details string made of an IBAN, a space and a parenthesised label holding a
 * name and a first name, and collects every failure cause found. The regex splits the value into
 * these three parts, and each part is checked for blankness. The IBAN is then passed to the IBAN
 * validator unless it is masked. Blank input returns no causes.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataBankDetailsValidatorImpl : SCFormViewDataBankDetailsValidator {

    companion object {
        /**
         * Matches two letters, two digits, one or more blocks of eleven asterisks and then four
         * digits, anywhere in the IBAN part.
         */
        private val apiIbanRegex = Regex("([A-Z]{2})([0-9]{2})(?:\\*{11})+([0-9]{4})", setOf(RegexOption.IGNORE_CASE))
        /**
         * Group 1 is the IBAN, group 2 the name and group 3 the first name: for "X (Holder: Last,
         * First)" they are X, Last and First.
         */
        private val regex = Regex(pattern = "(.*)\\s\\(.*:\\s(.*),\\s(.*)\\)", options = setOf(RegexOption.IGNORE_CASE))
    }

    private val ibanValidator: SCFormViewDataIBANValidator = SCFormViewDataIBANValidatorImpl()

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()

        if (!regex.containsMatchIn(input = value)) {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_BANK_DETAILS)
        }

        regex.find(input = value)?.let {
            if (it.groups.size == 4) {
                val iban: String = it.groups[1]!!.value
                val name: String = it.groups[2]!!.value
                val firstname: String = it.groups[3]!!.value

                if (iban.isBlank()) {
                    result.add(element = SCFormOfflineValidationFailureCause.BANK_DETAILS_IBAN_EMPTY)
                }
                if (firstname.isBlank()) {
                    result.add(element = SCFormOfflineValidationFailureCause.BANK_DETAILS_FIRSTNAME_EMPTY)
                }
                if (name.isBlank()) {
                    result.add(element = SCFormOfflineValidationFailureCause.BANK_DETAILS_NAME_EMPTY)
                }

                if (apiIbanRegex.containsMatchIn(input = iban)) { // a masked IBAN from the API cannot be validated
                    return result
                }

                // Causes from the IBAN validator are appended after any blank-field causes already
                // collected.
                val ibanSubResult = ibanValidator.validateValue(iban)
                result.addAll(elements = ibanSubResult)
            } else {
                result.add(element = SCFormOfflineValidationFailureCause.FORMAT_BANK_DETAILS)
            }
        } ?: run {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_BANK_DETAILS)
        }

        return result.toList()
    }

}
