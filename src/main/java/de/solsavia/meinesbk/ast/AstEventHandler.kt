/*
 * Connects AST callbacks to the process-wide AstSession: a response stores its confirmation
 * handler, and any status clears it.
 */
package de.solsavia.meinesbk.ast

import com.selrira.midapp.ast.api.enums.AstStatus

import de.solsavia.meinesbk.logic.ast.AstCallback
import de.solsavia.meinesbk.logic.ast.transaction.TransactionManager.ConfirmationHandler

class AstEventHandler: AstCallback {
    override fun onStatus(status: AstStatus) { AstSession.clearExecutor(status) }
    override fun onResponse(origin: String?, executor: ConfirmationHandler) {
        AstSession.setExecutor(origin, executor)
    }
}
