/*
 * Builds the two token requests against the auth token address: a client-credentials grant and a
 * refresh-token grant. Both post form parameters carrying the app's client id and secret. They go
 * through the injected SCRequestManager, and the caller's callback receives the response
 * unchanged.
 */
package de.solsavia.meinesbk.shared.network.common

import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod

import io.ktor.http.Url

class SCJWTRequestManagerImpl(
    private val requestManager: SCRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
    appManager: SCAppManager
):SCJWTRequestManager {

    /**
     * Read once at construction, so later changes on appManager are not picked up here.
     */
    private val clientId = appManager.clientId
    private val clientSecret = appManager.clientSecret

    override fun requestNewToken(callback: SCRequestCallback) {
        SCLog.d(TAG, "requestNewToken")
        val url = Url(backendConfiguration.apiUrlForEnvironment() + SCBackendAddress.ADDRESS_AUTH_TOKEN.value)
        val params = HashMap<String,String>()

        params["grant_type"] = "client_credentials"
        params["client_id"] = clientId
        params["client_secret"] = clientSecret

        // SCRequestManager starts requests directly, so a token request does not wait behind the
        // authorized queue that asked for it.
        requestManager.doRequest(url,RequestMethod.FORM_SUBMIT_POST, params, callback)
    }

    override fun requestNewTokenWithRefreshToken(refreshToken: String, callback: SCRequestCallback) {
        SCLog.d(TAG, "requestNewTokenWithRefreshToken")
        val url = Url(backendConfiguration.apiUrlForEnvironment() + SCBackendAddress.ADDRESS_AUTH_TOKEN.value)
        val params = HashMap<String,String>()

        params["grant_type"] = "refresh_token"
        params["client_id"] = clientId
        params["client_secret"] = clientSecret
        // Apart from the grant type and this extra parameter, the request matches requestNewToken.
        params["refresh_token"] = refreshToken

        requestManager.doRequest(url,RequestMethod.FORM_SUBMIT_POST, params, callback)
    }

    companion object {
        private const val TAG = "SCJWTRequestManagerImpl"
    }
}
