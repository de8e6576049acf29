/*
 * Asks the backend for maintenance status with a GET to the OGS service, using a request manager
 * that is not the authorized one used by the other managers.
 */
package de.solsavia.meinesbk.shared.network.maintenance

import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.network.common.SCRequestManager

import io.ktor.http.Url

class SCMaintenanceRequestManagerImpl(
    private val requestManager: SCRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCMaintenanceRequestManager {
    companion object {
        private const val TAG = "SCMaintenanceRequestManagerImpl"
    }

    /**
     * The response is not handled here; success or error goes straight to the caller's callback,
     * and no body is sent.
     */
    override fun requestMaintenanceUpdate(callback: SCRequestCallback) {
        SCLog.d(TAG, "requestMaintenanceUpdate")
        requestManager.doRequest(
            Url("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_MAINTENANCE.value}"),
            RequestMethod.GET,
            null,
            callback = callback
        )
    }
}
