package de.solsavia.meinesbk.shared.helper

/**
 * Format checks for text the user types in.
 */
object SCTextValidator {

    /**
     * Health insurance number of today: one letter followed by nine digits, e.g. "A123456789".
     */
    private val newInsuranceNumber = Regex("^[A-Za-z][0-9]{9}$")

    /**
     * The older, purely numeric insurance number.
     */
    private val oldInsuranceNumber = Regex("^[0-9]{9,12}$")

    /**
     * A device activation code has a fixed length of letters and digits.
     */
    private const val DEVICE_ACTIVATION_CODE_LENGTH = 12
    private val deviceActivationCode = Regex("^[A-Za-z0-9]{$DEVICE_ACTIVATION_CODE_LENGTH}$")

    fun isValidInsuranceNumber(value: String): Boolean {
        val trimmed = value.trim()
        return newInsuranceNumber.matches(trimmed) || oldInsuranceNumber.matches(trimmed)
    }

    fun isValidNewInsuranceNumber(value: String): Boolean {
        return newInsuranceNumber.matches(value.trim())
    }

    fun isValidDeviceActivationCode(value: String): Boolean {
        return deviceActivationCode.matches(value.trim())
    }
}
