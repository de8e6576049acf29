/*
 * Asks the meineSbk backend to convert file uploads. The caller's parameter object is posted
 * unchanged to the file-upload-convert endpoint, and the JSON reply is decoded into a response
 * object. The callback then gets either onFileUploadSucceeded with the decoded response or
 * onFileUploadFailed.
 */
package de.solsavia.meinesbk.shared.network.forms.upload

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestParameter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestResponse
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.network.common.SCRequestManager

import io.ktor.http.Url

/**
 * This class takes the plain SCRequestManager rather than the authorized one, and it adds no user
 * session values to the request.
 */
internal class SCFileUploadConverterRequestManagerImpl(
    private val requestManager: SCRequestManager,
    private val backendConfig: SCBackendConfiguration,
) : SCFileUploadConverterRequestManager {
    companion object {
        private const val TAG = "SCFileUploadConverterRequestManagerImpl"
    }

    override fun convertFileUploads(
        parameter: SCAPIFileUploadConverterRequestParameter,
        callback: SCFileUploadConverterRequestManagerCallback
    ) {
        SCLog.d(TAG, "convertFileUploads:")

        // The base comes from meineSbkUrlForEnvironment, not the API URL that the forms requests
        // use, and no forms service segment is inserted.
        val url =
            backendConfig.run { Url("${meineSbkUrlForEnvironment()}${SCBackendAddress.ADDRESS_FILE_UPLOAD_CONVERT.value}") }

        requestManager.doRequest(
            url,
            RequestMethod.POST,
            null,
            object : SCRequestCallback {
                override fun onError(throwable: Throwable) {
                    SCLog.d(TAG, "convertFileUploads#onError:", throwable)
                    callback.onFileUploadFailed()
                }

                override fun onResponse(response: String) {
                    SCLog.d(TAG, "convertFileUploads#onResponse: $response")

                    // Malformed JSON is treated like a transport error: onError reports the
                    // failure, and the return skips the success callback.
                    val uploadResponse = try {
                        SCJson.decodeFromString(SCAPIFileUploadConverterRequestResponse.serializer(), response)
                    } catch (e: Exception) {
                        onError(e)
                        return
                    }
                    callback.onFileUploadSucceeded(uploadResponse)
                }

                override fun shouldLogError(throwable: Throwable) = true
            },
            parameter
        )
    }
}
