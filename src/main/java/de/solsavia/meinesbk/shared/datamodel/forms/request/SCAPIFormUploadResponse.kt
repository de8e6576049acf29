package de.solsavia.meinesbk.shared.datamodel.forms.request

import kotlinx.serialization.Serializable

/**
 * API model: Response object for a form upload request
 */
@Serializable
data class SCAPIFormUploadResponse(
    val code: Int = SCAPIFormUploadResponseCode.CODE_ERROR.value,
    val message: String = "",
    val receiptId: String? = null
)
