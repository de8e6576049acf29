/*
 * Names integer keep-alive result codes, with each entry carrying its numeric value.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

@Suppress("EnumEntryName")
enum class SCKeepAliveCode(val value: Int) {
    USER_DATA_INVALID(-3),
    REQUEST_FAILED(-2),
    UNKNOWN_RESPONSE_CODE(-1),
    UNDEFINED(0),
    SUCCESS(1),
    FAILED(2),
    TOKEN_INVALID(3),
    PARAMETER_INVALID(4);

    companion object {
        /**
         * Returns null, not a default entry, when no entry has the given value.
         */
        fun findValue(value: Int) = values().find { it.value == value }
    }
}
