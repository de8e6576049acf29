/*
 * Serializable response element that links one uploaded file URL to a converted file name.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIFileUploadConverterRequestResponseItem(
    val uploadedFileUrl: String,
    val convertedFileName: String
)
