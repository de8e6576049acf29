package de.solsavia.meinesbk.shared.logic.maintenance;

import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the result of SCMaintenanceManager.getStatus; the list is never null.
 */
public interface SCMaintenanceCallback {

    /**
     * Called when the maintenance information has been retrieved by the
     * maintenance manager, e.g. from a backend
     *
     * @param maintenanceInfos a list of all current maintenance messages
     */
    void onReceivedMaintenance(@NotNull List<SCMaintenanceInfo> maintenanceInfos);
}
