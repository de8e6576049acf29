/*
 * Runs a device activation flow from one shared singleton. startInitialActivation and
 * startFeatureActivation store a completion listener and the flow kind, then open a dialog
 * activity for result. endActivation reports the outcome to that listener once and clears it.
 * retryActivation reuses the stored listener and flow kind to reopen the same dialog, or shows the
 * failure dialog when nothing is pending. Every dialog is opened with request code 256 and carries
 * its own code in the "ARG_DIALOG_REQUEST_CODE" extra. startActivation and retryActivationLogin
 * only forward to AstManager. Starting a second activation overwrites the first one's listener.
 */
package de.solsavia.meinesbk.activation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import de.solsavia.meinesbk.logic.ast.AstCallback
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraActivationFailedDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraActivationSuccessDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraFeatureActivationDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraInitialActivationDialogActivity

object ActivationManager {
    /**
     * Set by both start methods, read by retryActivation, and invoked then cleared by
     * endActivation; null means no activation is waiting for an outcome.
     */
    private var pendingCallback: FlagListener? = null
    /**
     * Chooses which dialog retryActivation reopens: true for the initial dialog, false for the
     * feature dialog. endActivation does not reset it, so it keeps the value from the last start
     * call.
     */
    private var isInitialFlow = true

    fun getPendingCallback(): FlagListener? {
        return pendingCallback
    }

    fun startInitialActivation(activity: Activity, completionCallback: FlagListener) {
        pendingCallback = completionCallback
        isInitialFlow = true

        val intent = Intent(activity, SelriraInitialActivationDialogActivity::class.java)
        // The dialog's own code goes in the extra, while the result request code stays 256 for
        // every dialog here.
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 304)
        activity.startActivityForResult(intent, 256)
    }

    fun startFeatureActivation(activity: Activity, completionCallback: FlagListener) {
        pendingCallback = completionCallback
        isInitialFlow = false

        val intent = Intent(activity, SelriraFeatureActivationDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 305)
        activity.startActivityForResult(intent, 256)
    }

    fun showSuccessDialog(activity: Activity, shouldShowSecureRiskDialog: Boolean) {
        startSuccessDialogActivity(activity, shouldShowSecureRiskDialog)
    }

    fun showFailedDialog(activity: Activity, otpError: String?, userLocked: Boolean) {
        startFailedDialogActivity(activity, otpError, userLocked)
    }

    /**
     * Calling this a second time does nothing, because the listener is cleared right after its
     * first use.
     */
    fun endActivation(success: Boolean) {
        SCLog.d("ActivationManager", "endActivation: success $success")
        pendingCallback?.onFlagChanged(success)
        pendingCallback = null
    }

    /**
     * Retries the current activation process (initial or feature activation).
     * Without a pending callback the failure dialog is shown instead.
     */
    fun retryActivation(activity: Activity) {
        SCLog.d("ActivationManager", "retryActivation:")

        // Copied to a local so the null check can smart-cast; the property is a mutable var.
        val callback = pendingCallback
        if (callback != null) {
            if (isInitialFlow) {
                startInitialActivation(activity, callback)
            } else {
                startFeatureActivation(activity, callback)
            }
        } else {
            SCLog.d("ActivationManager", "retryActivation: callback is null")
            // With no listener, a retry cannot restart either flow, so the failure dialog opens
            // without error text and with the user not locked.
            startFailedDialogActivity(activity, errorText = null, userLocked = false)
        }
    }

    fun retryActivationLogin(activity: FragmentActivity, transactionCallback: AstCallback) {
        SCLog.d("ActivationManager", "retryActivationLogin:")
        // Tears down the SDK before initializing it again with the given activity and callback.
        with(AstManager) {
            deinitializeSdk()
            initializeSdk(activity, transactionCallback)
        }
    }

    /**
     * Starts the device activation, falling back to the logged-in user's name
     * when no user name is given.
     */
    fun startActivation(activationCode: String, username: String?) {
        SCLog.d("ActivationManager", "startActivation:")
        // A null or blank name, e.g. "" or "  ", falls back to LoginManager.username.
        val userName = if (username.isNullOrBlank()) LoginManager.username else username
        AstManager.activateDevice(userName, activationCode)
    }

    private fun startSuccessDialogActivity(activity: Activity, shouldShowSecureRiskDialog: Boolean) {
        val bundle = Bundle()
        // The success dialog reads this flag from the intent extras under this key.
        bundle.putBoolean("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", shouldShowSecureRiskDialog)

        val intent = Intent(activity, SelriraActivationSuccessDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 308)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 256)
    }

    private fun startFailedDialogActivity(activity: Activity, errorText: String?, userLocked: Boolean) {
        val intent = Intent(activity, SelriraActivationFailedDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 309)

        val bundle = Bundle()
        // Receives the otpError passed to showFailedDialog; a null value is stored as null.
        bundle.putString("ARGS_KEY_OTP", errorText)
        bundle.putBoolean("ARGS_KEY_USER_LOCKED", userLocked)
        intent.putExtras(bundle)

        activity.startActivityForResult(intent, 256)
    }
}
