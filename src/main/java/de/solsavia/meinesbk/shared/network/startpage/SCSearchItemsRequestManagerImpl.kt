/*
 * Fetches search results by sending an authorized GET to the search-items endpoint. The caller's
 * callback is passed straight through, so the caller parses the response and handles errors
 * itself.
 */
package de.solsavia.meinesbk.shared.network.startpage

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCSearchItemsRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCSearchItemsRequestManager {

    override fun requestSearchResults(callback: SCRequestCallback) {

        // The URL is rebuilt from the current environment's base URL on every call.
        val url = Url("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_SEARCH_ITEMS.value}")
        requestManager.doRequest(url, RequestMethod.GET, null, callback)
    }
}
