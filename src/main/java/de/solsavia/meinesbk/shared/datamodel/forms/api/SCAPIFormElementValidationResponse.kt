/*
 * Carries the numeric result code and message of one online form element validation.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the defaults, so a reply lacking Code reads as invalid.
 */
@Serializable
/**
 * Serializable response of an online form element validation
 *
 */
data class SCAPIFormElementValidationResponse(
    @SerialName("Code") val code: Int = SCFormOnlineValidationResult.CODE_INVALID.code,
    @SerialName("Message") val message: String = "",
) {
}
