/*
 * Holds the receipt request parameters; the three session fields are written to JSON under the key
 * names set by SerialName.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.request

import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class APIFormReceiptRequestParameter(
    val receiptId: String,
    @SerialName("trlssess")
    val serverSession : String,
    @SerialName("feTypoUser")
    val userSession : String,
    @SerialName("sbkCookiePersistence")
    val sessionPersistence : String
) {
    /**
     * Encodes this object to a JSON string with its generated serializer and SCJson.
     */
    fun stringify() =
        SCJson.encodeToString(serializer(), this)
}
