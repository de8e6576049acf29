/*
 * Validates a requested callback day. The shared date check reports bad dates as FORMAT_DATE. The
 * re-parsed date is then compared by day against today to reject past days, days more than 61 days
 * ahead and weekends. Each check adds its own cause, so one value can collect several.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.logic.common.Date

class SCFormViewDataCallbackDayValidatorImpl : SCFormViewDataCallbackDayValidator {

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
                // As Ints, day and month lose their leading zeros in this string.
                val selectedDate: String = "$day.$month.$year"
                val timestampSelectedDate = Date.dateToTimestamp(format = "dd.MM.yyyy", value = selectedDate)
                val todayDate = Date.formattedDate(format = "dd.MM.yyyy")
                // Today goes through the same day-only format and parse as the selected date, so
                // both timestamps are built the same way and the current time of day drops out.
                val timestampTodayDate = Date.dateToTimestamp(format = "dd.MM.yyyy", value = todayDate)

                // The comparison is strict, so today itself is accepted.
                if (timestampTodayDate > timestampSelectedDate) { // past
                    result.add(element = SCFormOfflineValidationFailureCause.DATE_PAST)
                }

                // more than 61 days ahead
                if (timestampSelectedDate > timestampTodayDate + (1000L * 60 * 60 * 24 * 61)) {
                    // The limit is 86,400,000 ms times 61, which is 5,270,400,000. That only fits
                    // because 1000L makes the product a Long. A day exactly 61 days after today is
                    // still accepted.
                    result.add(element = SCFormOfflineValidationFailureCause.DATE_FUTURE)
                }

                // The weekend check runs regardless of the range results.
                if (Date.dateIsWeekend(format = "dd.MM.yyyy", value = selectedDate)) {
                    result.add(element = SCFormOfflineValidationFailureCause.DATE_IS_NOT_A_WORKING_DAY)
                } else Unit

            } else {
                result.add(element = SCFormOfflineValidationFailureCause.FORMAT_DATE)
            }
        } ?: run {
            result.add(element = SCFormOfflineValidationFailureCause.FORMAT_DATE)
        }

        return result.toList()
    }

}
