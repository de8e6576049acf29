/*
 * Renews a user session against the keep-alive endpoint by posting the stored session identifiers.
 * renewSession saves the user data and callback in fields and starts the request, and this object
 * is itself the request callback, so results return to onError and onResponse. A failed request or
 * an unparseable response is retried once, and a second failure ends with REQUEST_FAILED. A parsed
 * response ends with the code it carries. endRenewWith reports the code and clears all state, so
 * the fields serve one renewal at a time, and a renewSession call made before the previous one
 * ends replaces its callback.
 */
package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.APIKeepAliveResponse
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPIAuthenticatedRequestParameters
import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCKeepAliveRequestManagerImpl(private val requestManager: SCAuthorizedRequestManager,
                                    private val backendConfig: SCBackendConfiguration) : SCKeepAliveRequestManager, SCRequestCallback {

    companion object {
        private const val TAG = "SCKeepAliveRequestManagerImpl"
    }

    // region - Properties
    private var userData: SCUserData? = null
    /**
     * Set after the first failure so that the next failure ends the renewal instead of resending,
     * and cleared only in endRenewWith.
     */
    private var hasRetried: Boolean = false
    private var callback: SCKeepAliveCallback? = null
    // endregion

    override fun renewSession(userData: SCUserData?, callback: SCKeepAliveCallback) {
        this.userData = userData
        this.callback = callback

        startRequest()
    }

    // region - Private Methods
    private fun endRenewWith(code: SCKeepAliveCode) {
        // The callback is notified before the reset below, so any state it sets on this object is
        // cleared afterwards.
        callback?.renewEnded(code)

        // reset on session renew end
        hasRetried = false
        userData = null
        callback = null
    }

    private fun getParameter(data: SCUserData): SCAPIAuthenticatedRequestParameters {
        return SCAPIAuthenticatedRequestParameters(
                serverSession = data.serverSession,
                userSession = data.userSession,
                sessionPersistence = data.sessionPersistence
        )
    }

    private fun getUrl(): Url {
        return Url("${backendConfig.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_AUTH_KEEP_ALIVE.value}")
    }

    private fun startRequest() {
        userData?.let {
            // Passes this object as the callback, so the outcome arrives in onError or onResponse
            // below.
            requestManager.doRequest(
                url = getUrl(),
                requestMethod = RequestMethod.POST,
                params = null,
                callback = this,
                body = getParameter(it)
            )
        } ?: run {
            // Without user data no request can be built, so the renewal ends at once and the
            // callback hears USER_DATA_INVALID.
            endRenewWith(SCKeepAliveCode.USER_DATA_INVALID)
        }
    }
    // endregion

    // region - SCRequestCallback Methods
    override fun onError(throwable: Throwable) {
        // retry once before giving up
        if (hasRetried) {
            endRenewWith(SCKeepAliveCode.REQUEST_FAILED)
        } else {
            hasRetried = true
            // Resends with the same stored user data. For example, a first failure sets the flag
            // and resends, and a second failure reports REQUEST_FAILED.
            startRequest()
        }
    }

    override fun onResponse(response: String) {
        try {
            val keepAliveResponse: APIKeepAliveResponse = SCJson.decodeFromString(response)
            endRenewWith(keepAliveResponse.getCode())
        } catch (e: Exception) {
            SCLog.d(TAG, "onResponse: failed to parse response", e)
            // A parse failure is treated like a failed request, so it shares the same single
            // retry.
            onError(e)
        }
    }

    override fun shouldLogError(throwable: Throwable): Boolean {
        return true
    }
    // endregion

}
