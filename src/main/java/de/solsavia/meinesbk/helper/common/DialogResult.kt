/*
 * Maps dialog outcomes to ints and back; fromValue turns any unknown int, such as 2, into
 * CANCELED.
 */
package de.solsavia.meinesbk.helper.common

enum class DialogResult(val value: Int) {
    CANCELED(-1),
    NEGATIVE(0),
    POSITIVE(1);

    companion object {
        fun fromValue(value: Int): DialogResult {
            return when (value) {
                -1 -> CANCELED
                0 -> NEGATIVE
                1 -> POSITIVE
                else -> CANCELED
            }
        }
    }
}
