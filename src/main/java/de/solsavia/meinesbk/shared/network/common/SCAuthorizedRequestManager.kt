/*
 * Sends authorized requests one at a time, in order. doRequest puts each request into an unbounded
 * channel and calls proceedQueue. proceedQueue starts the next request only when no token request
 * and no other request is pending. Each request's callback is wrapped so that its completion
 * clears the in-flight flag and calls proceedQueue again. Token results come back through
 * JWTManagerCallback: success resumes the queue, and failure fails every queued request with the
 * same throwable.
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

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SCAuthorizedRequestManager(
    app: SCAppManager,
    provider: SCHttpProvider,
    backendConfiguration: SCBackendConfiguration,
    jwtRequestManager: SCJWTRequestManager
) :
    SCAbstractRequestManager(app, provider, backendConfiguration), JWTManagerCallback {

    /**
     * This object passes itself to requestAccessToken, so the token outcome comes back through
     * tokenRequestFinished or tokenRequestFailed.
     */
    private val jwtManager: JWTManager = JWTManagerImpl(jwtRequestManager)
    /**
     * True while a token request is outstanding. Only the two token callbacks clear it, and
     * proceedQueue does nothing until then.
     */
    private var queueIsBlockedWhileJWTRequest = false
    /**
     * Set when a request is taken from the queue. Either of the wrapper's completion methods
     * clears it.
     */
    private var queueIsBlockedWhileRequest = false
    /**
     * With UNLIMITED capacity, send never suspends waiting for space.
     */
    private val queue = Channel<SCAPIRequest>(Channel.UNLIMITED)

    // Runs queued requests one at a time; fetches a new token first when the current one is not valid.
    private fun proceedQueue() {
        SCLog.d(TAG, "proceedQueue:")
        if (queueIsBlockedWhileJWTRequest) {
            return
        }
        if (queueIsBlockedWhileRequest) {
            return
        }
        if (queue.isEmpty) {
            return
        }
        // When the token is not valid, queued requests stay in the channel, and
        // tokenRequestFinished runs proceedQueue again later.
        val isTokenValid = jwtManager.isTokenValid()
        if (isTokenValid) {
            SCLog.d(TAG, "proceedQueue: isTokenValid: true")
            // The flag is set before the launch so that a second proceedQueue call returns early;
            // it is cleared again when no item is received.
            queueIsBlockedWhileRequest = true
            GlobalScope.launch(appDispatcher) {
                queue.receiveCatching().getOrNull()?.also {
                    // The in-flight flag stays set until SCAuthorizedRequestCallback reports an
                    // error or a response.
                    startRequest(it)
                } ?: run {
                    queueIsBlockedWhileRequest = false
                }
            }
        } else {
            queueIsBlockedWhileJWTRequest = true
            jwtManager.requestAccessToken(this)
        }
    }

    override fun doRequest(
        url: Url,
        requestMethod: RequestMethod,
        params: Map<String, String>?,
        callback: SCRequestCallback,
        body: Any?,
        headers: MutableMap<String, String>
    ) {
        SCLog.d(TAG, "doRequest: $url")
        // Wrapping the caller's callback is what ties each request's completion to unblocking the
        // queue.
        val request = SCAPIRequest(url, requestMethod, params, body, headers, SCAuthorizedRequestCallback(callback))
        // send and proceedQueue run in the same coroutine, so the request is already in the
        // channel when proceedQueue checks whether it is empty.
        GlobalScope.launch(appDispatcher) {
            queue.send(request)
            proceedQueue()
        }
    }

    @OptIn(InternalAPI::class)
    override fun prepareAuthenticationHeader(builder: HttpRequestBuilder) {
        // Basic credentials go under "Authorization2" because "Authorization" carries the token
        // value. For example, username "a" and password "b" give "a:b", which encodes to "YTpi".
        if (networkCredentials.username.isNotEmpty()) {
            val authHeader =
                "${networkCredentials.username}:${networkCredentials.password}".encodeBase64()
            builder.header("Authorization2", "Basic $authHeader")
        }
        // Set on every request, whether or not Basic credentials were added.
        builder.header("Authorization", jwtManager.getAuthorizationValue())
    }

    override fun tokenRequestFailed(throwable: Throwable) {
        SCLog.e(TAG, "tokenRequestFailed")
        queueIsBlockedWhileJWTRequest = false
        GlobalScope.launch(appDispatcher) {
            // Drains every request queued at this point. Each callback is the wrapper, so its
            // onError also calls proceedQueue, which can start a new token request if items
            // remain.
            while (!queue.isEmpty) {
                queue.receiveCatching().getOrNull()?.also {
                    it.callback.onError(throwable)
                }
            }
        }
    }

    override fun tokenRequestFinished() {
        SCLog.d(TAG, "tokenRequestFinished")
        // Must be cleared before proceedQueue, which returns early while the flag is set.
        queueIsBlockedWhileJWTRequest = false
        proceedQueue()
    }

    override fun getTAG() = "SCAuthorizedRequestManager"

    inner class SCAuthorizedRequestCallback(private val callback: SCRequestCallback) : SCRequestCallback {
        override fun onError(throwable: Throwable) {
            // Cleared before delegating so that the proceedQueue call below can take the next
            // request.
            queueIsBlockedWhileRequest = false
            if (callback.shouldLogError(throwable)) {
                SCLog.e("SCAuthorizedRequestCallback", "onError:", throwable)
            }
            callback.onError(throwable)
            proceedQueue()
        }

        override fun onResponse(response: String) {
            SCLog.d("SCAuthorizedRequestCallback", "onResponse:")
            queueIsBlockedWhileRequest = false
            callback.onResponse(response)
            proceedQueue()
        }

        /**
         * The wrapper itself reports true for every error; onError asks the wrapped callback
         * instead.
         */
        override fun shouldLogError(throwable: Throwable): Boolean {
            return true
        }
    }

    companion object {
        private const val TAG = "SCAuthorizedRequestManager"
    }

}
