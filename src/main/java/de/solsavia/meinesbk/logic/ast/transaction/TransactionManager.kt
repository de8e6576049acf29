/*
 * Bridges SDK transaction confirmation events to an AstCallback. onTransactionBegin posts a
 * ConfirmationHandler to the main thread for the callback, and its confirm later sends the user's
 * choice back through sdk.transaction. onTransactionEnd forwards each non-null status. The
 * timedOut flag is reset at begin and set when a transaction ends with USER_CONFIRMATION_TIMEOUT;
 * it makes a late confirm report the timeout again instead of reaching the SDK.
 */
package de.solsavia.meinesbk.logic.ast.transaction

import android.os.Handler
import android.os.Looper
import client.base.api.ast.sdk.AstSdk
import com.selrira.midapp.ast.api.enums.AstConfirmation
import com.selrira.midapp.ast.api.enums.AstConfirmationType
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstStatus
import de.solsavia.meinesbk.logic.ast.AstCallback
import de.solsavia.meinesbk.logic.ast.AstSdkWrapper
import de.solsavia.meinesbk.shared.logic.common.SCLog

class TransactionManager(
    private val sdk: AstSdk,
    private var callback: AstCallback
) : AstSdkWrapper() {

    private var timedOut = false

    override fun onTransactionBegin(deviceType: AstDeviceType?, transactionData: String?, type: AstConfirmationType?) {
        super.onTransactionBegin(deviceType, transactionData, type)
        timedOut = false
        Handler(Looper.getMainLooper()).post {
            // A null device type means the callback gets no onResponse for this transaction.
            deviceType?.let {
                val handler = ConfirmationHandler(it, transactionData)
                callback.onResponse(transactionData, handler)
            }
        }
    }

    fun updateCallback(transactionCallback: AstCallback) {
        callback = transactionCallback
    }

    override fun onTransactionEnd(deviceType: AstDeviceType?, status: AstStatus?) {
        super.onTransactionEnd(deviceType, status)
        status?.let {
            if (it == AstStatus.USER_CONFIRMATION_TIMEOUT) {
                timedOut = true
            }
            callback.onStatus(it)
        }
    }

    /**
     * As an inner class, it reads timedOut and callback from the manager when confirm is called. A
     * timeout or an updateCallback after the handler was created therefore still applies.
     */
    inner class ConfirmationHandler(
        private val deviceType: AstDeviceType,
        private val value: String?
    ) {

        fun confirm(confirmation: AstConfirmation) {
            SCLog.d("AstTransactionManager", "executeTransaction: timeout $timedOut")
            if (timedOut) {
                callback.onStatus(AstStatus.USER_CONFIRMATION_TIMEOUT)
            } else {
                // A null transaction value is sent as an empty string.
                sdk.transaction(deviceType, confirmation, value ?: "")
            }
        }
    }
}
