/*
 * Maps each list style to a string code.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

enum class SCAPIFormElementListStyle (val value: String) {
    ORDERED_LIST("ol"),
    UNORDERED_LIST("ul");

    companion object {
        /**
         * Does a linear scan for an exact, case-sensitive match and returns null for unknown
         * strings, so "ol" gives ORDERED_LIST.
         */
        fun findValue (forValue: String) : SCAPIFormElementListStyle? {
            for (s in values()) {
                if (s.value == forValue)
                    return s
            }
            return null
        }
    }
}
