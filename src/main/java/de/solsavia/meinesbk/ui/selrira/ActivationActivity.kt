/*
 * Runs an activation flow whose mode, 304 for initial or 305 for feature activation, arrives in
 * the launching intent, and drives it through ActivationManager. onCreate reads the mode and
 * starts the matching activation with an ActivationCallback. onActivityResult sends the results of
 * child dialogs (304, 305, 307, 308, 309) to handlers that start, retry or end the activation.
 * When the callback reports a flag, finishActivation turns the mode into a completion code (310 or
 * 311), sets the result on this activity's own intent and finishes. backendConfiguration and
 * userManager are set in onCreate and read later by these handlers.
 */
package de.solsavia.meinesbk.ui.selrira

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.activation.ActivationManager
import de.solsavia.meinesbk.activation.FlagListener
import de.solsavia.meinesbk.ast.AstEventHandler
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraRequestCodeWebViewDialogActivity
import de.solsavia.meinesbk.cookies.setOgsSessionCookies

class ActivationActivity : BaseDialogActivity() {

    /**
     * -1 means no mode was given; any value other than 304 or 305 makes handleActivationModeStart
     * throw.
     */
    private var activationMode: Int = -1
    /**
     * Like userManager, this is assigned only when sbkApplication() returns non-null; otherwise
     * the first read throws UninitializedPropertyAccessException.
     */
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var userManager: SCUserManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)
        setSupportActionBar(findViewById(R.id.toolbar))

        val application = this.sbkApplication()
        if (application != null) {
            backendConfiguration = application.backendConfiguration
            userManager = application.userManager
        }

        AstManager.updateActivationActivity(this)

        activationMode = intent.getIntExtra("ARG_DIALOG_REQUEST_CODE", -1)
        handleActivationModeStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The code carried in the result data wins over the request code. For example, the web
        // view dialog is launched with request code 256 but extra 307, so its result goes to
        // handleDialogResult.
        val activationDialogCode = data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode)
            ?: requestCode

        // Result codes not listed here are ignored.
        when (activationDialogCode) {
            // initial activation dialog
            304 -> {
                handleInitialActivationResult(DialogResult.fromValue(resultCode), data)
            }
            // feature activation dialog
            305 -> {
                handleFeatureActivationResult(DialogResult.fromValue(resultCode), data)
            }
            // request code web view dialog
            307 -> {
                handleDialogResult(DialogResult.fromValue(resultCode))
            }
            // secure risk dialog
            308 -> {
                handleSecureRiskResult(data)
            }
            // deinit dialog
            309 -> {
                handleDeinitResult(DialogResult.fromValue(resultCode), data)
            }
        }
    }

    /**
     * Shared by both activation dialogs. POSITIVE starts activation with the entered code and the
     * current username, which may be null. CANCELED ends the activation unsuccessfully. NEGATIVE
     * opens the request-code web view. Any other result does nothing.
     */
    private fun handleActivationCodeResult(result: DialogResult, data: Intent?, codeKey: String) {
        when (result) {
            DialogResult.POSITIVE -> {
                val code = data?.getStringExtra(codeKey)
                if (code != null) {
                    // A POSITIVE result without a code takes no action at all.
                    ActivationManager.startActivation(code, userManager.userData?.username)
                }
            }
            DialogResult.CANCELED -> {
                // an automatic logout takes care of ending the activation
                if (data?.extras?.getBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", false) != true) {
                    findViewById<View>(R.id.m_lower)?.visibility = View.GONE

                    ActivationManager.endActivation(false)
                }
            }
            DialogResult.NEGATIVE -> {
                val requestCodeIntent = Intent(this, SelriraRequestCodeWebViewDialogActivity::class.java)
                requestCodeIntent.putExtra("ARG_DIALOG_REQUEST_CODE", 307)
                launchForResult(requestCodeIntent, 256)
            }
            else -> {
            }
        }
    }

    private fun handleFeatureActivationResult(result: DialogResult, data: Intent?) {
        handleActivationCodeResult(result, data, "ARGS_KEY_ACTIVATION_CODE")
    }

    private fun handleInitialActivationResult(result: DialogResult, data: Intent?) {
        handleActivationCodeResult(result, data, "ARGS_KEY_ACTIVATION_CODE")
    }

    /**
     * POSITIVE runs handleActivationModeStart again in the same mode. Any other result hides the
     * lower view and ends the activation without success.
     */
    private fun handleDialogResult(result: DialogResult) {
        when (result) {
            DialogResult.POSITIVE -> {
                handleActivationModeStart()
            }
            else -> {
                findViewById<View>(R.id.m_lower)?.visibility = View.GONE

                // Zero resources turn off the transition animation.
                overridePendingTransition(0, 0)
                ActivationManager.endActivation(false)
            }
        }
    }

    private fun handleDeinitResult(result: DialogResult, data: Intent?) {
        when (result) {
            DialogResult.POSITIVE -> {
                // Elvis binds tighter than &&, so both the extra flag and a pending callback are
                // required. For example, flag true with no pending callback leads to
                // retryActivationLogin.
                val shouldDeinitWithPendingCallback = (data?.extras?.getBoolean("ARGS_KEY_SHOULD_DEINIT_SDK", false) ?: false && ActivationManager.getPendingCallback() != null)
                if (shouldDeinitWithPendingCallback) {
                    ActivationManager.retryActivation(this)
                }
                else {
                    ActivationManager.retryActivationLogin(this, AstEventHandler())
                }
            }
            else -> {
                findViewById<View>(R.id.m_lower)?.visibility = View.GONE

                ActivationManager.endActivation(false)
            }
        }
    }

    private fun handleSecureRiskResult(data: Intent?) {
        findViewById<View>(R.id.m_lower)?.visibility = View.GONE

        // This is stored on the activity's own intent, which finishActivation returns as result
        // data.
        val shouldShowRisk = data?.extras?.getBoolean("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", false) ?: false
        intent.putExtra("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", shouldShowRisk)

        ActivationManager.endActivation(true)
    }

    /**
     * Called from onCreate and after a positive request-code dialog. If the activity is started
     * without the extra, -1 reaches the else branch and onCreate throws.
     */
    private fun handleActivationModeStart() {
        when (activationMode) {
            304 ->
                ActivationManager.startInitialActivation(this, ActivationCallback())
            305 ->
                ActivationManager.startFeatureActivation(this, ActivationCallback())
            else -> throw IllegalArgumentException("unknown activation mode given")
        }
    }

    /**
     * true maps to POSITIVE, false to NEGATIVE and null to CANCELED.
     */
    fun finishActivation(success: Boolean?) {
        // The activity's own intent is reused as the result Intent, so extras put on it earlier go
        // back to the caller.
        intent.putExtras(resultExtras)

        // The mode extra is overwritten (304 becomes 310, 305 becomes 311). After the first call
        // it no longer matches either case, so a second call throws.
        when (intent.getIntExtra("ARG_DIALOG_REQUEST_CODE", -1)) {
            304 ->
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 310)
            305 ->
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 311)
            else -> throw IllegalArgumentException("unknown activation mode given")
        }

        if (success != null) {
            if (success) {
                setResult(DialogResult.POSITIVE.value, intent)
            } else {
                setResult(DialogResult.NEGATIVE.value, intent)
            }
        }
        else {
            setResult(DialogResult.CANCELED.value, intent)
        }

        val currentUserData = userManager.userData

        // With user data present, finish() runs from the cookie callback. Without it, the activity
        // finishes at once after logging.
        if (currentUserData != null) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setOgsSessionCookies(backendConfiguration,
                currentUserData,
                ValueCallback { finish() })
        }
        else {
            SCLog.e(LOG_TAG,"finishActivation: no user data available after activation")
            finish()
        }
    }

    companion object {
        private inline val LOG_TAG get() = "ActivationActivity"
    }

    /**
     * Inner, so it can reach this activity's views and finishActivation. The flag value passes
     * straight through as the success value.
     */
    private inner class ActivationCallback : FlagListener {

        override fun onFlagChanged(flagValue: Boolean) {
            findViewById<View>(R.id.m_lower)?.visibility = View.GONE

            finishActivation(flagValue)
        }
    }
}
