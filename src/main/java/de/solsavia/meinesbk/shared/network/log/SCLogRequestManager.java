/*
 * Sends a log message as a request.
 */
package de.solsavia.meinesbk.shared.network.log;

import org.jetbrains.annotations.NotNull;

public interface SCLogRequestManager {
    void logOgs(@NotNull String message);
}
