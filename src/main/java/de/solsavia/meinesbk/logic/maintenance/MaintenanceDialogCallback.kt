package de.solsavia.meinesbk.logic.maintenance

import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo

/**
 * Receives every maintenance poll result while a maintenance dialog is shown; an empty list means
 * no maintenance is active any more.
 */
interface MaintenanceDialogCallback {
    fun handleMaintenances(maintenances: List<SCMaintenanceInfo>)
}
