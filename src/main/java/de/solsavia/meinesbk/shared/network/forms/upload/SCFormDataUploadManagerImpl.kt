/*
 * Submits a filled-in form to the forms service's set endpoint. startUpload needs the current user
 * data; the form parser turns the form and that data into a JSON object, which is logged and
 * posted through the authorized request manager. The reply is decoded into
 * SCAPIFormUploadResponse. Missing user data, transport errors and undecodable replies all end in
 * dataUploadManagerUploadFailed, and only a decoded reply reaches dataUploadManagerUploadFinished.
 */
package de.solsavia.meinesbk.shared.network.forms.upload

import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormUploadResponse
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.parser.SCFormParser
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

import kotlinx.serialization.json.JsonObject

internal class SCFormDataUploadManagerImpl(
    private val parser: SCFormParser,
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val userManager: SCUserManager,
) : SCFormDataUploadManager {
    companion object {
        private const val TAG = "SCFormUploadManagerImpl"
    }

    override fun startUpload(form: SCForm, callback: SCFormDataUploadManagerCallback) {
        SCLog.d(TAG, "startUpload:")
        val url = backendConfiguration.run {
            Url("${apiUrlForEnvironment()}${SCBackendAddress.ADDRESS_FORMS_SERVICE.value}${SCBackendAddress.ADDRESS_FORMS_SET.value}")
        }
        // The user data is captured once, so the null check and the convert call use the same
        // snapshot. Without user data nothing is sent, and the failure callback fires
        // synchronously.
        val userData = userManager.userData
        if (userData == null) {
            SCLog.e(TAG, "startUpload: userManager provides no user data")
            callback.dataUploadManagerUploadFailed()
            return
        }

        val parameters = parser.convert(
            form,
            userData
        )

        // The full request body is serialized a second time here only so that it can be logged.
        SCLog.d(TAG, "startUpload: $url \n ${SCJson.encodeToString(JsonObject.serializer(), parameters)}")

        requestManager.doRequest(url, RequestMethod.POST, null, object : SCRequestCallback {
            override fun shouldLogError(throwable: Throwable) = true

            override fun onError(throwable: Throwable) {
                SCLog.d(TAG, "startUpload#onError:", throwable)
                callback.dataUploadManagerUploadFailed()
            }

            override fun onResponse(response: String) {
                SCLog.d(TAG, "startUpload#onResponse: $response")

                // A decode failure goes through onError, so the caller receives exactly one
                // failure callback. The return stops the finish callback from also firing.
                val uploadResponse = try {
                    SCJson.decodeFromString(SCAPIFormUploadResponse.serializer(), response)
                } catch (e: Exception) {
                    onError(e)
                    return
                }
                callback.dataUploadManagerUploadFinished(uploadResponse)
            }
        }, parameters)
    }
}
