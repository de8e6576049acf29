/*
 * Holds at most one pending confirmation handler for the whole process, so confirmations can be
 * sent to it later.
 */
package de.solsavia.meinesbk.ast

import com.selrira.midapp.ast.api.enums.AstConfirmation
import com.selrira.midapp.ast.api.enums.AstStatus

import de.solsavia.meinesbk.logic.ast.transaction.TransactionManager.ConfirmationHandler

object AstSession {
    private var holder: ExecutorHolder? = null
    /**
     * Does nothing when no handler is stored, for example after a status has cleared it.
     */
    fun sendConfirmation(confirmation: AstConfirmation) {
        holder?.executor?.confirm(confirmation)
    }

    fun hasExecutor(): Boolean {
        return holder != null
    }
    fun setExecutor(origin: String?, executor: ConfirmationHandler) {
        // A new response replaces any handler that was stored before it.
        holder = ExecutorHolder(executor)
    }
    fun clearExecutor(status: AstStatus) {
        holder = null
    }
    private class ExecutorHolder(val executor: ConfirmationHandler)
}
