/*
 * Decides whether a string is a real calendar date in day, month, four-digit year order with dot
 * or hyphen separators. The anchored regex fixes the shape, then the captured numbers are
 * range-checked, rejecting day 31 in 30-day months and February days past 28 outside leap years.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

class DateValidatorImpl : DateValidator {

    companion object {
        /**
         * Groups 1, 3 and 5 hold day, month and year, while 2 and 4 are separators matched
         * independently, so a dot and a hyphen may be mixed in one value.
         */
        private val regex = Regex(pattern = "^(\\d{2})(\\.|-)(\\d{2})(\\.|-)(\\d{4})$", options = setOf(RegexOption.IGNORE_CASE))
    }

    override fun isDateValid(date: String): Boolean {
        if (date.trim().isBlank()) {
            return false
        }

        if (!regex.containsMatchIn(input = date)) {
            return false
        }

        regex.find(input = date)?.let { result ->
            if (result.groups.size == 6) {

                val day = result.groups[1]!!.value.toInt()
                val month = result.groups[3]!!.value.toInt()
                val year = result.groups[5]!!.value.toInt()

                if (month < 1 || month > 12) {
                    return false
                } else if (day < 1 || day > 31) {
                    return false
                } else if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31) {
                    return false
                } else if (month == 2) {
                    // check if leap year
                    val isLeapYear: Boolean = (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0)
                    // Gregorian rule: 2000 is a leap year and 1900 is not, so day 29 of February
                    // is refused for 1900.
                    if (day > 29 || (day == 29 && !isLeapYear)) {
                        return false
                    }
                }

            } else {
                return false
            }
        } ?: run {
            return false
        }

        return true
    }

}
