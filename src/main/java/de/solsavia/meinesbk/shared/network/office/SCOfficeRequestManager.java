/*
 * Requests the list of offices through a common request callback.
 */
package de.solsavia.meinesbk.shared.network.office;

import de.solsavia.meinesbk.shared.network.common.SCRequestCallback;

import org.jetbrains.annotations.NotNull;

public interface SCOfficeRequestManager {
    void requestOffices(@NotNull SCRequestCallback callback);
}
