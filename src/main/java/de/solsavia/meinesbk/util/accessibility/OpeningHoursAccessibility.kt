/*
 * Builds a spoken description of opening hours for accessibility output. describeOpeningHours
 * appends, in order, the 'and' word after a non-blank description, the spoken names of the weekday
 * tokens, the spoken form of the hour tokens and finally the time word, each followed by a space.
 * Both inputs are split on single spaces.
 */
package de.solsavia.meinesbk.util.accessibility

import android.content.Context
import de.solsavia.meinesbk.R

class OpeningHoursAccessibility {
    companion object {
        /**
         * Maps a displayed weekday abbreviation or '-' to its spoken string; any other token
         * returns null and is left out.
         */
        private fun translateWeekDay(context: Context, day: String): String? {
            return when (day) {
                context.getString(R.string.Mo) -> context.getString(R.string.accessibility_common_mo)
                context.getString(R.string.Tu) -> context.getString(R.string.accessibility_common_tu)
                context.getString(R.string.We) -> context.getString(R.string.accessibility_common_we)
                context.getString(R.string.Th) -> context.getString(R.string.accessibility_common_th)
                context.getString(R.string.Fr) -> context.getString(R.string.accessibility_common_fr)
                context.getString(R.string.Sa) -> context.getString(R.string.accessibility_common_sa)
                context.getString(R.string.Su) -> context.getString(R.string.accessibility_common_su)
                "-"                            ->
                    context.getString(R.string.accessibility_common_til)
                else                           -> null
            }
        }

        fun describeOpeningHours(
            context: Context,
            description: String,
            openedWeekDays: String,
            openedHours: String
        ): String {
            var result = description

            if (result.isNotBlank()) {
                result += context.getString(R.string.accessibility_common_and) + " "
            }

            val openWeekDaysList = openedWeekDays.split(" ")
            val openHoursList = openedHours.split(" ")

            for (i in openWeekDaysList) {
                translateWeekDay(context, i)?.let { result += it + " " }
            }

            for (i in openHoursList) {
                if (i == "-") {
                    result += context.getString(R.string.accessibility_common_til) + " "
                } else {
                    // '08:30' splits into '08' and '30' and is read as '8 30 '. Parts equal to
                    // '00' and empty parts are skipped, so '08:00' gives '8 '. A non-numeric part
                    // makes toInt throw.
                    val temp = i.split(":")

                    for (z in temp) {
                        if (z.isNotEmpty() && z != "00") {
                            result += z.toInt().toString() + " "
                        }
                    }
                }
            }
            result += context.getString(R.string.accessibility_common_time) + " "
            return result
        }
    }
}
