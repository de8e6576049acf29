/*
 * Serializable response payload: a list of items pairing uploaded file URLs with converted names.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIFileUploadConverterRequestResponse(
    val convertedFileMetaData: List<SCAPIFileUploadConverterRequestResponseItem>
)
