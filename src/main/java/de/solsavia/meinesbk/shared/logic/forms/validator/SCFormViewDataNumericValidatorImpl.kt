/*
 * Validates a digits-only value within a length range, which is 0 to 40 unless given. Format and
 * length causes are collected separately, so one value can report both.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause

class SCFormViewDataNumericValidatorImpl : SCFormViewDataNumericValidator {

    companion object {
        /**
         * Only digits are allowed, anchored at both ends, so a sign, a decimal point or a space
         * gives FORMAT_NUMERIC.
         */
        private val regex = Regex(pattern = "^[0-9]*\$", options = setOf(RegexOption.IGNORE_CASE))
    }

    private val minLength: Int
    private val maxLength: Int

    override fun getMinLength(): Int = minLength

    override fun getMaxLength(): Int = maxLength

    constructor() {
        this.minLength = 0
        this.maxLength = 40
    }

    constructor(minLength: Int = 0, maxLength: Int = 40) {
        this.minLength = minLength
        this.maxLength = maxLength
    }

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()

        if (!regex.containsMatchIn(input = value)) {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_NUMERIC)
        }

        // Length is measured on the untrimmed string: with the default maximum, 41 digits give
        // NUMERIC_TOO_LONG.
        val length = value.length

        if (length < minLength) {
            result.add(element = SCFormOfflineValidationFailureCause.NUMERIC_TOO_SHORT)
        }

        if (length > maxLength) {
            result.add(element = SCFormOfflineValidationFailureCause.NUMERIC_TOO_LONG)
        }

        // The membership check keeps FORMAT_NUMERIC from being listed twice when the regex has
        // already added it.
        if (value.toFloatOrNull() == null && SCFormOfflineValidationFailureCause.FORMAT_NUMERIC !in result) {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_NUMERIC)
        }

        return result.toList()
    }

}
