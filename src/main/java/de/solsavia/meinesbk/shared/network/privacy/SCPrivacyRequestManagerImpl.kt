/*
 * Checks whether the environment's main web address answers by sending an authorized GET and
 * turning the outcome into a Boolean. Any error the request manager reports yields false, any
 * response yields true, and the body is ignored.
 */
package de.solsavia.meinesbk.shared.network.privacy

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCPrivacyRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCPrivacyRequestManager {
    override fun isServerAvailable(completion: (Boolean) -> Unit) {
        // No path is appended: the base URL itself is what gets probed.
        val url = Url(backendConfiguration.meineSbkUrlForEnvironment())
        requestManager.doRequest(url, RequestMethod.GET, null, ServerAvailableCallback(completion))
    }

    /**
     * Adapts the request callback to the Boolean completion, logging each outcome before calling
     * it.
     */
    private class ServerAvailableCallback(private val completion: (Boolean) -> Unit) : SCRequestCallback {
        override fun onError(throwable: Throwable) {
            SCLog.e(TAG, "isServerAvailable: false", throwable)
            completion(false)
        }

        override fun onResponse(response: String) {
            //no parsing needs to be done, onResponse is only called if page exists
            SCLog.d(TAG, "isServerAvailable: true")
            completion(true)
        }

        override fun shouldLogError(throwable: Throwable) = true
    }

    companion object {
        private const val TAG = "SCPrivacyRequestManagerImpl"
    }
}
