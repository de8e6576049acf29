package de.solsavia.meinesbk.shared.network.common

import de.solsavia.meinesbk.shared.datamodel.authentication.SCNetworkCredentials
import de.solsavia.meinesbk.shared.datamodel.common.SCAPIRequest
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.config.SCHttpProvider
import de.solsavia.meinesbk.shared.network.security.SSLPinWhiteListConfigurationImpl

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.Url

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Common part of the request managers: the HTTP clients, the dispatcher the requests run on and
 * the start of a request. Subclasses decide when a request starts and how it is authorized.
 */
abstract class SCAbstractRequestManager(
    app: SCAppManager,
    private val provider: SCHttpProvider,
    backendConfiguration: SCBackendConfiguration
) {

    protected val appDispatcher: CoroutineDispatcher = provider.dispatcher

    protected val networkCredentials: SCNetworkCredentials = app.networkCredentials

    /**
     * URLs that are called without certificate pinning (token, maintenance and version).
     */
    private val sslPinWhiteList = SSLPinWhiteListConfigurationImpl(backendConfiguration)

    /**
     * Built on first use and kept, so all requests share the engine and its connections.
     */
    private val httpClient: HttpClient by lazy { provider.httpClient }
    private val httpClientWithoutSSLPinning: HttpClient by lazy { provider.httpClientWithoutSSLPinning }

    abstract fun doRequest(
        url: Url,
        requestMethod: RequestMethod,
        params: Map<String, String>? = null,
        callback: SCRequestCallback,
        body: Any? = null,
        headers: MutableMap<String, String> = mutableMapOf()
    )

    /**
     * Adds the authorization headers of this manager to the request.
     */
    abstract fun prepareAuthenticationHeader(builder: HttpRequestBuilder)

    abstract fun getTAG(): String

    /**
     * Runs the request on the app dispatcher; the result goes to the request's callback.
     */
    protected fun startRequest(request: SCAPIRequest) {
        GlobalScope.launch(appDispatcher) {
            startRequestAction(request)
        }
    }

    internal fun getHttpClientForUrl(url: Url): HttpClient {
        return if (sslPinWhiteList.urlWhiteList.contains(url.toString())) {
            httpClientWithoutSSLPinning
        } else {
            httpClient
        }
    }

    /**
     * Returns a copy of the request that carries the app's user agent.
     */
    internal fun addCustomUserAgentHeader(req: SCAPIRequest): SCAPIRequest {
        if (req.headers.keys.any { it.equals(HttpHeaders.UserAgent, ignoreCase = true) }) {
            return req
        }
        return req.copy(headers = req.headers + (HttpHeaders.UserAgent to SCHttpProvider.SC_USER_AGENT))
    }
}

/**
 * Log tag of the request manager a request runs on.
 */
internal val SCAbstractRequestManager.TAG: String
    get() = getTAG()
