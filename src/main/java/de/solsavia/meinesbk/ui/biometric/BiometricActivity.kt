package de.solsavia.meinesbk.ui.biometric

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManager
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.dialog.FingerprintPrompt
import de.solsavia.meinesbk.ui.dialog.fingerprint.FingerprintFailureDialogActivity
import de.solsavia.meinesbk.ui.dialog.fingerprint.FingerprintSetupDialogActivity
import de.solsavia.meinesbk.ui.dialog.fingerprint.FingerprintSuccessDialogActivity

/**
 * This [FragmentActivity] takes care of the biometric setting for the current user.
 * It shows the setup dialog first and if the user chooses to setup biometric login, it shows the
 * [FingerprintPrompt] and waits for its result.
 *
 * The first launch of the setup dialog is tracked using the [setupLaunched] variable.
 */
class BiometricActivity : FragmentActivity() {

    companion object {

        /** Intent extra carrying the error code of a failed fingerprint prompt. */
        const val ARGS_KEY_ERROR_CODE = "ARGS_KEY_ERROR_CODE"

    }

    /**
     * Guards the setup dialog so it is launched only once per activity instance from onCreate. The
     * flag is kept in the instance state bundle.
     */
    private var setupLaunched = false

    /** To handle biometrics settings. */
    private lateinit var biometricManager: SCBiometricSettingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtain manager to check biometric settings
        sbkApplication()?.let {
            // biometricManager is assigned only when sbkApplication is non-null. Every handler
            // below uses it without checking, so they need this assignment to have happened.
            biometricManager = SCBiometricSettingManagerImpl(
                    store = it.appSettings,
                    hashGenerator = Md5HashGenerator()
            )
        }

        setupLaunched = savedInstanceState?.getBoolean("STATE_SETUP_LAUNCHED", false) ?: false

        if (!setupLaunched) {
            showSetupDialog()
            setupLaunched = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("STATE_SETUP_LAUNCHED", setupLaunched)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every dialog is started with the same platform request code 256. The actual step comes
        // back in the "ARG_DIALOG_REQUEST_CODE" extra. If that extra is missing, the platform code
        // 256 is kept, which matches no branch, so the result is ignored.
        var effectiveRequestCode = requestCode

        // Override original requestCode to keep the chain between different dialogs
        data?.extras?.let {
            effectiveRequestCode = it.getInt("ARG_DIALOG_REQUEST_CODE", requestCode)
        }

        // Copy extras from result intent to original intent
        data?.extras?.let {
            // Result extras pile up on this activity's own intent, and finishWithResult returns
            // that intent to the caller. A later dialog's value replaces an earlier one stored
            // under the same key.
            val bundle = Bundle()
            bundle.putAll(it)
            intent.putExtras(bundle)
        }

        // Codes other than 293, 288 and 294 fall through without finishing the activity.
        when (effectiveRequestCode) {
            // Setup dialog
            293 -> {
                val result = DialogResult.fromValue(resultCode)
                handleSetupResult(result)
            }

            // Fingerprint prompt
            288 -> {
                val result = DialogResult.fromValue(resultCode)
                handlePromptResult(result, data)
            }

            // Success or failure dialog
            294 -> {
                val result = DialogResult.fromValue(resultCode)
                finishWithResult(result)
            }
        }
    }

    /** Launches the dialog asking whether biometric login should be set up. */
    private fun showSetupDialog() {
        val intent = Intent(this, FingerprintSetupDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 293)
        // The step code travels in the extra, not in the request code. A launched dialog must copy
        // it back into its result data for onActivityResult to route the result.
        startActivityForResult(intent, 256)
    }

    /** Launches the biometric prompt to authenticate the current user. */
    private fun showFingerprintPrompt() {
        val intent = Intent(this, FingerprintPrompt::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 288)
        startActivityForResult(intent, 256)
    }

    /** Launches a dialog to indicate biometric setup completion. */
    private fun showSuccessDialog() {
        val intent = Intent(this, FingerprintSuccessDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 294)
        startActivityForResult(intent, 256)
    }

    /** Launches a dialog to indicate biometric setup failure. */
    private fun showFailureDialog(failureReason: String?) {
        val intent = Intent(this, FingerprintFailureDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 294)

        failureReason?.let {
            intent.putExtra("EXTRA_FAILURE_REASON", it)
        }

        startActivityForResult(intent, 256)
    }

    /** Finishes the biometric setup process. */
    private fun finishWithResult(result: DialogResult) {

        // Ensure that intent has request code
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 262)

        // The caller receives the accumulated extras. "ARG_DIALOG_REQUEST_CODE" is overwritten to
        // 262, so the caller sees this activity's code and not that of the last dialog.
        setResult(result.value, intent)
        finish()
    }

    /** Handles user decision whether biometrics should be configured at all.
     * If a biometric setup is canceled, the biometric setting for the current user is cleared. */
    private fun handleSetupResult(result: DialogResult) {
        when (result) {

            DialogResult.POSITIVE -> {
                SCLog.d("BiometricActivity", "showSetupDialog: user started setup")
                showFingerprintPrompt()
            }

            else -> {
                SCLog.d("BiometricActivity", "showSetupDialog: user canceled setup")
                val username = LoginManager.username

                // Clear previous biometric setting
                biometricManager.disableBiometricFor(username)
                // Cancelling the setup removes both the user's biometric setting and any pending
                // reservation.
                biometricManager.unregisterBiometricReservation()

                // User does not want to enable biometric login
                finishWithResult(DialogResult.NEGATIVE)
            }
        }
    }

    /** Handles result of user authentication.
     *
     * If the user authenticates successfully, the setting for biometric login is saved. Otherwise
     * the biometric setting for the current user is cleared.
     */
    private fun handlePromptResult(result: DialogResult, data: Intent?) {

        val username = LoginManager.username

        when (result) {

            // Store user authentication for successful fingerprint detection
            DialogResult.POSITIVE -> {
                // The reservation is removed before biometrics are enabled, so a successful setup
                // leaves no reservation behind.
                biometricManager.unregisterBiometricReservation()
                biometricManager.enableBiometricFor(username)
                showSuccessDialog()
            }

            // Show failure dialog, featuring an error reason if the prompt was locked by the system
            DialogResult.NEGATIVE -> {
                // Clear previous biometric setting to avoid consistency issues
                clearBiometricSetting(username)
                val resultIntentData = data?.extras
                // This is null when there is no data or no extras. When extras exist without the
                // key, getInt returns 0. Neither value equals -101, so both paths show the failure
                // dialog with no reason.
                val displayedErrorCode = resultIntentData?.getInt(ARGS_KEY_ERROR_CODE)

                // If the prompt was locked by the system, biometric login is reserved for the
                // username.
                if (displayedErrorCode == -101) {
                    // This must run after clearBiometricSetting. That call unregisters
                    // reservations, so reversing the order would drop this reservation.
                    biometricManager.reserveBiometricFor(username)
                    showFailureDialog(
                            getString(
                                    R.string.dialog_biometric_prompt_locked_by_system_message))
                } else {
                    showFailureDialog(null)
                }
            }

            else -> {
                // Reseting biometric for user to avoid consistency issues
                clearBiometricSetting(username)

                // Ensure that intent has request code
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 262)

                // Indicates that the setup has been canceled
                setResult(DialogResult.CANCELED.value, intent)
                // A cancelled prompt finishes directly with CANCELED and shows no success or
                // failure dialog.
                finish()
            }
        }
    }

    /** Clears the biometric login setting for deactivation. */
    private fun clearBiometricSetting(username: String) {
        // A reservation is removed as well as the user's setting, so nothing pending survives a
        // failed or cancelled setup.
        biometricManager.unregisterBiometricReservation()
        biometricManager.disableBiometricFor(username)
    }
}
