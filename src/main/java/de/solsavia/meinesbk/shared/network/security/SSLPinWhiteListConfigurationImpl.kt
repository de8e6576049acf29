/*
 * Builds, on each read, a list of three full URLs. Each one joins the current environment's base
 * URL with an endpoint path, so the list follows environment changes.
 */
package de.solsavia.meinesbk.shared.network.security

import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class SSLPinWhiteListConfigurationImpl(private val backendConfiguration: SCBackendConfiguration) : SSLPinWhitelistConfiguration {

    override val urlWhiteList: List<String>
        get() {
            val whiteList = mutableListOf<String>()
            // The base and path are joined with no separator, so any slash between them must come
            // from one of the two values.
            whiteList.add("${backendConfiguration.apiUrlForEnvironment()}${SCBackendAddress.ADDRESS_AUTH_TOKEN.value}")
            whiteList.add("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_MAINTENANCE.value}")
            whiteList.add("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_VERSION.value}")
            return whiteList.toList()

        }
}
