/*
 * Requests a maintenance update and reports through a shared request callback.
 */
package de.solsavia.meinesbk.shared.network.maintenance;

import de.solsavia.meinesbk.shared.network.common.SCRequestCallback;

import org.jetbrains.annotations.NotNull;

public interface SCMaintenanceRequestManager {
    /**
     * Uses the common SCRequestCallback type.
     */
    void requestMaintenanceUpdate(@NotNull SCRequestCallback callback);
}
