/*
 * Sends log messages to the backend as fire-and-forget POST requests, with a callback that only
 * writes debug log lines.
 */
package de.solsavia.meinesbk.shared.network.log

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class SCLogRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCLogRequestManager {

    companion object {
        private const val TAG = "SCLogRequestManagerImpl"
    }

    /**
     * The text is wrapped in a JSON object under the key "message" and posted to the OGS log
     * address of the configured environment.
     */
    override fun logOgs(log: String) {
        requestManager.doRequest(
            Url("${backendConfiguration.meineSbkUrlForEnvironment()}${SCBackendAddress.ADDRESS_OGS_LOG.value}"),
            RequestMethod.POST,
            null,
            callback = LogCallback(),
            body = JsonObject(mapOf("message" to JsonPrimitive(log)))
        )
    }

    /**
     * Any result is only written to the debug log, so a failed upload never reaches the caller of
     * logOgs.
     */
    private class LogCallback : SCRequestCallback {
        override fun shouldLogError(throwable: Throwable): Boolean = true
        override fun onError(throwable: Throwable) {
            SCLog.d(TAG, "logOgs: onError:", throwable)
        }

        override fun onResponse(response: String) {
            SCLog.d(TAG,"logOgs: onResponse:")
        }
    }
}
