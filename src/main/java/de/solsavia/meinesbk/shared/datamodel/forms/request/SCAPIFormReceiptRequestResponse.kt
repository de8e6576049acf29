package de.solsavia.meinesbk.shared.datamodel.forms.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only externalType is renamed, reading the key externalIdType. No field has a default, so a
 * response missing any key fails to decode.
 */
@Serializable
data class SCAPIFormReceiptRequestResponse(
    /// date of creation
    val created: String,
    /// external id
    val externalId: String,
    /// external id type
    @SerialName("externalIdType") val externalType: String,
    /// id of the document
    val id: String,
    /// remark
    val remark: String,
    /// document size
    val size: Long,
    /// title
    val title: String,
    /// date of validity
    val validUntil: String,
    /// document data
    val data: String
)
