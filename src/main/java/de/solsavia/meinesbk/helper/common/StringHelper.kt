/*
 * Formats phone numbers and trims text, both as stateless companion functions; the number function
 * reads its country prefix from app resources.
 */
package de.solsavia.meinesbk.helper.common

import android.content.Context
import de.solsavia.meinesbk.R

class StringHelper {

    companion object {

        fun normalizePhoneNumber(context: Context, number: String): String {
            var normalizedNumber: String = number

            // Only one leading zero is replaced by the prefix resource; a number without a leading
            // zero comes back unchanged.
            if (normalizedNumber.substring(0, 1) == "0") {
                normalizedNumber =
                    context.getString(R.string.phone_number_prefix).toString() + normalizedNumber.substring(1)
            }
            return normalizedNumber
        }

        /**
         * Removes every character at or below a space from both ends, so control characters are
         * trimmed too.
         */
        fun trimWhitespace(text: String): String {
            var startIndex = 0
            var endIndex = text.length - 1
            var startFound = false

            // The start index advances first; only once a visible character is found does the loop
            // move to the end index. For "  ab ", startIndex stops at 2 and endIndex at 3, giving
            // "ab".
            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = text[index] <= ' '

                if (!startFound) {
                    if (!match) startFound = true else startIndex++
                } else {
                    if (!match) break else endIndex--
                }
            }
            // For an empty or all-blank text, startIndex ends at length while endIndex is length
            // minus one, so the result is empty.
            return text.subSequence(startIndex, endIndex + 1).toString()
        }
    }
}
