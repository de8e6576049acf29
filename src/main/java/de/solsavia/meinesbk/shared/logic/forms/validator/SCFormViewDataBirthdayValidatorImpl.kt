/*
 * Validates a birthday. The shared date check reports malformed or impossible dates as
 * FORMAT_DATE. The day, month and year are then re-read with the same pattern to flag a year more
 * than 120 before the current one and a date that is not in the past. Causes accumulate, so a
 * well-shaped but impossible date still goes through the age and future checks.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.logic.common.Date

class SCFormViewDataBirthdayValidatorImpl : SCFormViewDataBirthdayValidator {

    companion object {
        private val regex = Regex(pattern = "^(\\d{2})(\\.|-)(\\d{2})(\\.|-)(\\d{4})$", options = setOf(RegexOption.IGNORE_CASE))
    }

    private val dateValidator: DateValidator = DateValidatorImpl()

    override fun validateValue(value: String): List<SCFormOfflineValidationFailureCause> {
        if (value.trim().isBlank()) {
            return emptyList()
        }
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()

        run {
            val isSubValid = dateValidator.isDateValid(value)
            if (!isSubValid) {
                result.add(element = SCFormOfflineValidationFailureCause.FORMAT_DATE)
            }
        }

        regex.find(input = value)?.let { matchResult ->
            if (matchResult.groups.size == 6) {
                val day = matchResult.groups[1]!!.value.toInt()
                val month = matchResult.groups[3]!!.value.toInt()
                val year = matchResult.groups[5]!!.value.toInt()

                val currentYear = Date.formattedDate(format = "yyyy").toInt()
                // The limit is inclusive: with current year Y, a birth year of Y minus 120 passes
                // and Y minus 121 is too old.
                if (currentYear - year > 120) {
                    result.add(element = SCFormOfflineValidationFailureCause.BIRTHDAY_TOO_OLD)
                }

                // Day and month are interpolated as Ints, so their leading zeros are dropped
                // before parsing.
                val selectedDate: String = "$day.$month.$year 00:00:00"
                val timestamp = Date.dateToTimestamp(format = "dd.MM.yyyy HH:mm:ss", value = selectedDate)

                // The comparison is inclusive, so a timestamp equal to now also counts as future.
                if (Date.now() <= timestamp) {
                    result.add(element = SCFormOfflineValidationFailureCause.BIRTHDAY_FUTURE)
                } else Unit

            } else {
                result.add(element = SCFormOfflineValidationFailureCause.FORMAT_DATE)
            }
        } ?: run {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_DATE)
        }

        return result
    }

}
