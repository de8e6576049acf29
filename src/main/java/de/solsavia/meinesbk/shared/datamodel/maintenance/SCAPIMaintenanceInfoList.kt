/*
 * Serializable wrapper around a server list of maintenance records, which may be null.
 */
package de.solsavia.meinesbk.shared.datamodel.maintenance

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIMaintenanceInfoList(
    val maintenances: List<SCAPIMaintenanceInfo>?
)
