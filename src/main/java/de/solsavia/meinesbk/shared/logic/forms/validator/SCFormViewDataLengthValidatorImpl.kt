/*
 * Checks the character count of a non-blank value against an inclusive minimum and maximum. Both
 * bounds are fixed at construction and exposed through the getters.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataLengthValidatorImpl : SCFormViewDataLengthValidator {

    private val minLength: Int
    private val maxLength: Int

    override fun getMinLength(): Int = minLength

    override fun getMaxLength(): Int = maxLength

    /**
     * Both constructors yield 0 and 999,999 when called without arguments.
     */
    constructor() {
        this.minLength = 0
        this.maxLength = 999_999
    }

    constructor(minLength: Int = 0, maxLength: Int = 999_999) {
        this.minLength = minLength
        this.maxLength = maxLength
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()
        // The length is taken from the untrimmed value, so leading and trailing spaces count.
        val length = value.length

        // Bounds are inclusive: with a minimum of 3, two characters are too short and three pass.
        if (length < minLength) {
            result.add(element = SCFormOfflineValidationFailureCause.LENGTH_TOO_SHORT)
        }

        if (length > maxLength) {
            result.add(element = SCFormOfflineValidationFailureCause.LENGTH_TOO_LONG)
        }

        return result.toList()
    }

}
