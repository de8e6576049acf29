package de.solsavia.meinesbk.ui.dialog.selrira

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView

/** Selrira Feature Activation Failed Dialog Activity */
class SelriraActivationFailedDialogActivity : BaseDialogActivity() {

    // - Properties

    private var otp: String? = null
    /**
     * Both values keep these defaults when the intent carries no extras or lacks the keys.
     */
    private var userLocked = false

    // - Lifecycle Methods

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_selrira_activation_failed_dialog)
        // Configure Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Start Tracking View
        sbkApplication()?.trackingManager?.trackView(SCTrackingView.Login2FASetupFailure)
        // Disable Back Pressed
        backEnabled = false
        //Get Extras from Intent Extra
        val bundle = intent.extras
        if (bundle != null) {
            // Get OTP
            otp = bundle.getString("ARGS_KEY_OTP", null)
            // Is User Locked
            userLocked = bundle.getBoolean("ARGS_KEY_USER_LOCKED", false)
        }

        // The message priority is: an OTP wins even if the user is locked, then lockout, then
        // stay-logged-in, otherwise the old-insurance text.
        otp?.also {
            // Set View Failure Text
            findViewById<TextView>(R.id.activation_failed_description)
                ?.setText(R.string.activation_failed_login_description)
        } ?: when {
            userLocked -> {
                // Set View Failure Text
                findViewById<TextView>(R.id.activation_failed_description)
                    ?.setText(R.string.activation_failed_description_lockout)
            }
            LoginManager.isStayLoggedIn() -> {
                // Set View Failure Text
                findViewById<TextView>(R.id.activation_failed_description)
                    ?.setText(R.string.activation_failed_description)
            }
            else -> {
                // Set View Failure Text
                findViewById<TextView>(R.id.activation_failed_description)
                    ?.setText(R.string.activation_failed_old_insurance)
            }
        }

        // Set New Code Button Listener
        findViewById<Button>(R.id.activation_failed_new_code).setOnClickListener {
            // Put should de init sdk flag
            resultExtras.putBoolean("ARGS_KEY_SHOULD_DEINIT_SDK", otp == null)
            // Send positive result
            intent.putExtras(resultExtras)
            // The caller is told to de-init the SDK only when no OTP was passed in.
            setResult(DialogResult.POSITIVE.value, intent)
            finish()
        }

        // Set Cancel Button Listener
        findViewById<Button>(R.id.activation_failed_cancel).setOnClickListener {
            // Cancel, send result
            intent.putExtras(resultExtras)
            // Without an OTP, cancel returns NEGATIVE; with one, it returns CANCELED, so the
            // caller can tell which flow was aborted.
            if (otp == null) {
                setResult(DialogResult.NEGATIVE.value, intent)
            } else {
                // Set Cancelled result
                setResult(DialogResult.CANCELED.value, intent)
            }
            finish()
        }
    }

    companion object
}
