/*
 * Formats the current time and parses date strings with SimpleDateFormat in the German locale.
 * Parse failures return 0L or false instead of throwing.
 */
package de.solsavia.meinesbk.shared.logic.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Date {
    fun now(): Long {
        return System.currentTimeMillis()
    }

    fun formattedDate(format: String): String {
        val sdf = SimpleDateFormat(format, Locale.GERMANY)
        val c = Calendar.getInstance()
        return sdf.format(c.time)
    }

    fun dateToTimestamp(format: String, value: String): Long {
        val sdf = SimpleDateFormat(format, Locale.GERMANY)
        return try {
            val date = sdf.parse(value)
            date?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    fun dateIsWeekend(format: String, value: String): Boolean {
        val sdf = SimpleDateFormat(format, Locale.GERMANY)
        return try {
            val date = sdf.parse(value)
            val cal = Calendar.getInstance()
            // A null parse result leaves cal at the current time, so today's weekday is checked
            // instead.
            if (date != null) {
                cal.time = date
            }
            // Calendar numbers Sunday as 1 and Saturday as 7, so only those two count as weekend.
            val dayOfWeek = cal[Calendar.DAY_OF_WEEK]
            dayOfWeek == 7 || dayOfWeek == 1
        } catch (e: ParseException) {
            false
        }
    }
}
