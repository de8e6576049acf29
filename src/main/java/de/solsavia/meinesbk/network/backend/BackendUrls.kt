/*
 * Builds the backend base URLs for the SCBackendConfiguration interface from host names in string
 * resources, each prefixed with https. The OGS service URL extends the API URL, and the service
 * number URL extends the portal URL.
 */
package de.solsavia.meinesbk.network.backend

import android.content.Context
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class BackendUrls(
    private val context: Context
) : SCBackendConfiguration {
    override fun apiUrlForEnvironment(): String {
        return "https://${context.getString(R.string.uri_api_base_host)}"
    }

    override fun meineSbkUrlForEnvironment(): String {
        return "https://${context.getString(R.string.uri_m_sbk_base_host)}"
    }

    /**
     * Built on the API host, not the portal host.
     */
    override fun ogsServiceUrlForEnvironment(): String =
        apiUrlForEnvironment() + SCBackendAddress.ADDRESS_OGS_SERVICE.value


    override fun sbkOrgUrlForEnvironment(): String {
        return "https://${context.getString(R.string.uri_sbk_org_base_host)}"
    }

    /**
     * Joins the portal URL, the given path and the service number address with no separator in
     * between, so currentPath has to bring any slashes it needs.
     */
    override fun serviceNumberUrlForEnvironment(currentPath: String): String {
        return meineSbkUrlForEnvironment() + currentPath + SCBackendAddress.ADDRESS_SERVICE_NUMBERS.value
    }
}
