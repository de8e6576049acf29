/*
 * Parses size strings such as "20M" into a display form or a byte count. The shared regex takes
 * the first run of digits directly followed by B, K, M or G in any case, and text around that
 * match is ignored. formattedSize rewrites the match, while sizeInBytes multiplies the number by
 * 1024 once per step that fileSizeMultiplierForUnit gives the unit.
 */
package de.solsavia.meinesbk.shared.helper

import de.solsavia.meinesbk.shared.logic.common.SCLog
import kotlin.text.Regex
import kotlin.text.RegexOption

object SCFileSizeUtil {
    private val regex = Regex("""([0-9]+)([BKMG])""", RegexOption.IGNORE_CASE)
    private const val fileSizeMultiplier = 1024
    private const val TAG = "FileSizeUtil"

    // units of size
    const val UNIT_B = "B"
    const val UNIT_KB = "K"
    const val UNIT_MB = "M"
    const val UNIT_GB = "G"

    /**
     * Input without a match comes back unchanged, for example "abc" stays "abc"; "20m" becomes "20
     * MB".
     */
    fun formattedSize(fromValue: String): String {
        var fileSizeString = fromValue
        val regex = regex.find(fromValue)
        // With its two groups the regex always yields three groups (the whole match plus two), so
        // a found match always passes this check.
        if (regex != null && regex.groups.size == 3) {
            val sizeValue = regex.groups[1]!!.value
            var unitValue = regex.groups[2]!!.value.uppercase()
            // K, M and G gain a trailing B, while a plain B stays single, so "5b" gives "5 B".
            if (!unitValue.endsWith("B")) {
                unitValue = "${unitValue}B"
            }
            fileSizeString = "$sizeValue $unitValue"
        }
        return fileSizeString
    }

    /**
     * Yields 0 and logs an error when no size is found; "2k" gives 2 * 1024 = 2048.
     */
    fun sizeInBytes(fromValue: String): Long {
        if (!regex.containsMatchIn(fromValue)) {
            SCLog.e(TAG, "sizeInBytes: value doesn't match with regex: $fromValue")
            return 0L
        }
        regex.find(fromValue)?.let { result ->
            if (result.groups.size == 3) {
                val sizeValue = result.groups[1]!!.value
                val unitValue = result.groups[2]!!.value
                return fileSizeFor(sizeValue, unitValue)
            } else {
                SCLog.e(TAG, "sizeInBytes: regex has a unknown set of matches")
            }
        } ?: run {
            SCLog.e(TAG, "sizeInBytes: regex failed for value: $fromValue")
        }
        return 0L
    }

    private fun fileSizeFor(sizeValue: String, unitValue: String): Long {
        // A digit run too long for a Long parses as null and counts as 0.
        var fileSize = sizeValue.toLongOrNull() ?: 0L
        // For "3G" the loop runs three times: 3 * 1024 * 1024 * 1024 = 3221225472.
        for (i in 0 until fileSizeMultiplierForUnit(unitValue)) {
            fileSize *= fileSizeMultiplier
        }
        return fileSize
    }

    /**
     * The comparison ignores case, so a lowercase unit gets the same steps as an uppercase one.
     */
    private fun fileSizeMultiplierForUnit(unitValue: String) =
        when (unitValue.uppercase()) {
            UNIT_KB -> 1
            UNIT_MB -> 2
            UNIT_GB -> 3
            else -> 0
        }
}
