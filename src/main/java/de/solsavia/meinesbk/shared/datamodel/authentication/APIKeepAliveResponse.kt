/*
 * Deserializes a keep-alive reply, reading the responseCode and responseMessage JSON keys into
 * code and message.
 */
package de.solsavia.meinesbk.shared.datamodel.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class APIKeepAliveResponse(
    @SerialName("responseCode") private val code: Int,
    @SerialName("responseMessage") val message: String
) {

    /**
     * Falls back to UNKNOWN_RESPONSE_CODE when findValue returns null.
     */
    fun getCode(): SCKeepAliveCode =
        SCKeepAliveCode.findValue(code) ?: SCKeepAliveCode.UNKNOWN_RESPONSE_CODE
}
