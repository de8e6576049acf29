/*
 * Turns a gender code into SCGender, ignoring letter case.
 */
package de.solsavia.meinesbk.shared.datamodel.common

import java.util.Locale

enum class SCGender {
    MALE,
    FEMALE;

    companion object {
        fun from(findValue: String): SCGender {
            // Only "w" and "weiblich" yield FEMALE, so "W" gives FEMALE but "x" falls back to
            // MALE.
            return when (findValue.lowercase(Locale.getDefault())) {
                "w" -> FEMALE
                "weiblich" -> FEMALE
                "m" -> MALE
                else -> MALE
            }
        }
    }
}
