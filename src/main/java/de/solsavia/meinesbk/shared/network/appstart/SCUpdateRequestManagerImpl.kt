/*
 * Asks the backend for version information: the URL joins the environment's service base address
 * with the version path, and the request goes to the authorized request manager, which answers
 * through the caller's callback.
 */
package de.solsavia.meinesbk.shared.network.appstart

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCUpdateRequestManagerImpl(
	private val requestManager: SCAuthorizedRequestManager,
	private val backendConfiguration: SCBackendConfiguration
) : SCUpdateRequestManager {
    override fun requestVersionInfo(callback: SCRequestCallback) {

		// Plain string concatenation with no separator inserted between the base address and the
		// version path.
		val url = Url("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_VERSION.value}")

		val params = hashMapOf(
			"name" to "MeineSbk"
		)

		requestManager.doRequest(
			url = url,
			requestMethod = RequestMethod.GET,
			params = params,
			callback = callback,
			body = null,
			headers = mutableMapOf()
		)
    }
}
