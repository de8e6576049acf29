/*
 * Serializable request payload that carries a list of uploaded file URL strings.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIFileUploadConverterRequestParameter(
    val uploadedFileUrls: List<String>
)
