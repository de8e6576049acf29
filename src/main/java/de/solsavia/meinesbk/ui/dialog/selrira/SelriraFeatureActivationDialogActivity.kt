package de.solsavia.meinesbk.ui.dialog.selrira

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.helper.SCTextValidator
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

/** Selrira Feature Activation Dialog */
class SelriraFeatureActivationDialogActivity : BaseDialogActivity(), View.OnClickListener, TextWatcher {

    // - Finish

    private fun finishWithCode(code: String) {
        // Put Result Extra
        resultExtras.putString("ARGS_KEY_ACTIVATION_CODE", code)
        // Activate Button pressed, send result
        intent.putExtras(resultExtras)
        // Unlike the setup dialogs, this finishes without a transition.
        setResult(DialogResult.POSITIVE.value, intent)
        // Finish without Transition
        finish()
    }

    // - Validation

    private fun validateCode(inputLayout: TextInputLayout, code: String): Boolean {
        // Configure Code Text Validation
        val isValid = SCTextValidator.isValidDeviceActivationCode(code)
        // Text Entered
        val errorMessage =
            if (TextUtils.isEmpty(code) || !isValid) {
                // The rule matches SelriraActivationCodeDialogActivity: empty input gets the empty
                // message, and any other rejected code gets the length message.
                if (TextUtils.isEmpty(code)) getString(R.string.activation_validation_empty) else getString(
                    R.string.activation_validation_length
                )
            } else {
                null
            }

        // Check Error Message
        if (errorMessage == null) {
            // Set Label Display Error
            inputLayout.isErrorEnabled = false
            // The return value is inverted: false means valid, and true means the error was set on
            // inputLayout.
            return false
        } else {
            // Set Label Display Error
            inputLayout.error = errorMessage
            return true
        }
    }

    // - Click Action

    override fun onClick(viewOnClick: View?) {
        // Get Clicked Id
        when (viewOnClick?.id) {
            // The typed code is passed on as entered; on failure, the dialog stays open with the
            // error shown.
            R.id.activation_feature_button_next -> {
                // Hide Keyboard
                ActionUtils.hideKeyboard(this)
                // Check Text
                val code = findViewById<EditText>(R.id.activation_feature_edit_code).text.toString()
                // Validate code
                if (!validateCode(
                        findViewById<TextInputLayout>(R.id.activation_feature_input_code),
                        code
                    )
                ) {
                    // validation okay, finish
                    finishWithCode(code)
                }
            }

            // Cancel returns CANCELED, while new code returns NEGATIVE, so the caller can tell
            // aborting from asking for a new code.
            R.id.activation_feature_button_cancel -> {
                // Cancel, send result
                intent.putExtras(resultExtras)
                setResult(DialogResult.CANCELED.value, intent)
                finish()
            }

            // No activation code is put into the extras on this path.
            R.id.activation_feature_button_new_code -> {
                // Cancel, send result
                intent.putExtras(resultExtras)
                setResult(DialogResult.NEGATIVE.value, intent)
                finish()
            }
        }
    }

    // - Lifecycle Methods

    @SuppressLint("ClickableViewAccessibility")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_activation_feature)
        // Configure Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Start Tracking View
        sbkApplication()?.trackingManager?.trackView(SCTrackingView.Login2FASetupFeature)
        // Resize layout when the keyboard is shown
        val window = window
        if (window != null) {
            // This keeps the next button reachable above the keyboard by resizing the layout
            // instead of panning it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        // Add Edit Text TextChange Listener
        findViewById<EditText>(R.id.activation_feature_edit_code).addTextChangedListener(this)
        // Underline New Code Button
        findViewById<Button>(R.id.activation_feature_button_new_code).paintFlags =
            findViewById<Button>(R.id.activation_feature_button_new_code).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Add Button Click Listener
        findViewById<Button>(R.id.activation_feature_button_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.activation_feature_button_next).setOnClickListener(this)
        findViewById<Button>(R.id.activation_feature_button_new_code).setOnClickListener(this)
        // Set Touch Event Listener
        findViewById<ConstraintLayout>(R.id.activation_feature_top_container).setOnTouchListener(
            HideKeyboardOnTouch
        )
        // The top container and the scroll view each get their own listener object, and both hide
        // the keyboard on touch.
        findViewById<ScrollView>(R.id.activation_feature_scrollview).setOnTouchListener(HideKeyboardOnTouch2)
    }

    // - TextWatcher Methods

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Any edit clears the error from the last failed validation; an error shows again only on
        // the next submit.
        findViewById<TextInputLayout>(R.id.activation_feature_input_code).error = null
    }

    /**
     * These callbacks are unused but required by TextWatcher.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(e: Editable?) {}

    // - Helper Classes

    private object HideKeyboardOnTouch : View.OnTouchListener {

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Calling performClick keeps accessibility click handling in step with touches, which
            // is why ClickableViewAccessibility is suppressed on onCreate.
            view.performClick()
            ActionUtils.hideKeyboard(view.context)
            // Returning true marks every touch as consumed, so the view's own onTouchEvent is not
            // called.
            return true
        }
    }

    private object HideKeyboardOnTouch2 : View.OnTouchListener {

        /**
         * This behaves like HideKeyboardOnTouch but does not consume the touch, so the scroll view
         * can still scroll. It is attached to the scroll view.
         */
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            view.performClick()
            ActionUtils.hideKeyboard(view.context)
            return false
        }
    }

    companion object
}
