/*
 * Fetches the offices list with an authorized GET request and hands the raw response straight to
 * the caller's callback, with no parsing here.
 */
package de.solsavia.meinesbk.shared.network.office

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCOfficeRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCOfficeRequestManager {
    override fun requestOffices(callback: SCRequestCallback) {
        // The endpoint path is appended to the environment's service base URL by plain string
        // concatenation, so any separating slash must come from the two values.
        val httpUrl = Url(backendConfiguration.ogsServiceUrlForEnvironment() + SCBackendAddress.ADDRESS_OFFICES.value)
        return requestManager.doRequest(httpUrl, RequestMethod.GET, null, callback)
    }
}
