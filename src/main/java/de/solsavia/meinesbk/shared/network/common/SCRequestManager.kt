/*
 * Sends each request immediately, with no queue and no token. When a username is configured, it
 * adds only a Basic credentials header.
 */
package de.solsavia.meinesbk.shared.network.common

import de.solsavia.meinesbk.shared.datamodel.common.SCAPIRequest
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.config.SCHttpProvider

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.Url
import io.ktor.util.InternalAPI
import io.ktor.util.encodeBase64

class SCRequestManager(app: SCAppManager, provider: SCHttpProvider, backendConfiguration: SCBackendConfiguration) :
    SCAbstractRequestManager(app, provider, backendConfiguration) {

    override fun doRequest(
        url: Url,
        requestMethod: RequestMethod,
        params: Map<String, String>?,
        callback: SCRequestCallback,
        body: Any?,
        headers: MutableMap<String, String>
    ) {
        SCLog.d(TAG, "doRequest: $url")
        // Calls to doRequest do not wait for one another; each starts its own request right away.
        startRequest(SCAPIRequest(url, requestMethod, params, body, headers, callback))
    }

    @OptIn(InternalAPI::class)
    override fun prepareAuthenticationHeader(builder: HttpRequestBuilder) {
        // An empty username means no Authorization header is sent at all.
        if (networkCredentials.username.isNotEmpty()) {
            val authHeader =
                "${networkCredentials.username}:${networkCredentials.password}".encodeBase64()
            // Unlike the authorized manager, this class puts Basic credentials under the standard
            // "Authorization" header.
            builder.header("Authorization", "Basic $authHeader")
        }
    }

    override fun getTAG() = "SCRequestManager"

    companion object {
        private const val TAG = "SCRequestManager"
    }

}
