package de.solsavia.meinesbk.ui.dialog.selrira

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.helper.SCTextValidator
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

/** Selrira Activation Code Dialog */
class SelriraActivationCodeDialogActivity : BaseDialogActivity(), View.OnClickListener {

    // - Validation

    private fun validateCode(code: String): Boolean {
        // Configure Code Text Validation
        val isValid = SCTextValidator.isValidDeviceActivationCode(code)
        // Text Entered
        val errorMessage =
            if (TextUtils.isEmpty(code) || !isValid) {
                // Empty input gets its own message; any other input the validator rejects gets the
                // length message.
                if (TextUtils.isEmpty(code)) getString(R.string.activation_validation_empty) else getString(
                    R.string.activation_validation_length
                )
            } else {
                null
            }

        // Check Error Message
        if (errorMessage == null) {
            // Set Label Display Error
            findViewById<TextInputLayout>(R.id.dialog_activation_code_input_code).isErrorEnabled = false
            // Returns false when the code passed and true when an error is now shown, so callers
            // proceed only on false.
            return false
        } else {
            // Set Label Display Error
            findViewById<TextInputLayout>(R.id.dialog_activation_code_input_code).error = errorMessage
            // The error stays on the field until the next submit validates again.
            return true
        }
    }

    // - Click Action

    override fun onClick(viewOnClick: View?) {
        // Get Clicked Id
        when (viewOnClick?.id) {
            // The code is returned exactly as typed under ARGS_KEY_ACTIVATION_CODE; if validation
            // fails, the dialog stays open with the error shown.
            R.id.dialog_activation_code_submit -> {
                // Hide Keyboard
                ActionUtils.hideKeyboard(this)
                // Check Text
                val code = findViewById<EditText>(R.id.dialog_activation_code_edit_code).text.toString()
                // Validate code
                if (!validateCode(code)) {
                    // Put Result Extra
                    resultExtras.putString("ARGS_KEY_ACTIVATION_CODE", code)
                    // Activate Button pressed, send result
                    intent.putExtras(resultExtras)
                    setResult(DialogResult.POSITIVE.value, intent)
                    // Finish with Transition
                    finishWithTransition()
                }
            }
            // Cancel goes through the back-press path, so it behaves exactly like the system back
            // key.
            R.id.dialog_activation_code_cancel -> {
                // Close On Back Button Pressed
                onBackPressed()
            }
            // Taps on the white dialog area only dismiss the keyboard; they neither submit nor
            // close.
            R.id.dialog_activation_code_parent_white -> {
                // Hide Keyboard on Dialog White background click
                ActionUtils.hideKeyboard(this)
            }
        }
    }

    // - Lifecycle Methods

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_selrira_activation_code_dialog)
        // Start Tracking View
        this.sbkApplication()?.trackingManager?.trackView(SCTrackingView.Login2FASetupCodeRequest)
        // Resize layout when the keyboard is shown
        val window = window
        // Adjust-resize shrinks the layout while the keyboard is open instead of panning it, which
        // keeps the submit button reachable.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        // Add OnClick Listener
        findViewById<Button>(R.id.dialog_activation_code_submit).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_activation_code_cancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dialog_activation_code_parent_white).setOnClickListener(this)
    }

    companion object
}
