/*
 * Shows the first step of setting up a second login factor and turns the user's choice into an
 * activity result for whoever launched it. Cancel finishes with CANCELED and the new-code link
 * finishes with NEGATIVE. The code button opens SelriraActivationCodeDialogActivity for a result.
 * When that child comes back positive with an activation code, onActivityResult passes it through
 * handleCodeResult to returnActivationCode. That method forwards the code in this activity's own
 * intent with POSITIVE and request code 304, then finishes.
 */
package de.solsavia.meinesbk.ui.dialog.selrira

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

import kotlinx.android.synthetic.main.activity_activation_initial.*

class SelriraInitialActivationDialogActivity : BaseDialogActivity(), OnClickListener {

    // region Private Helper Methods
    private fun returnActivationCode(code: String) {
        // The code is added to resultExtras and then copied into the activity's launching intent,
        // which is reused as the result data. The extras must be in place before setResult, and
        // finish comes last.
        resultExtras.putString("ARGS_KEY_ACTIVATION_CODE", code)

        // 304: request code of this dialog
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 304)
        intent.putExtras(resultExtras)

        setResult(
            DialogResult.POSITIVE.value,
            intent
        )

        finish()
    }

    private fun handleCodeResult(resultCode: Int, data: Intent?) {
        // Anything other than POSITIVE, or a result with no data, is ignored and the dialog stays
        // open. A positive result whose extras lack the code key is ignored the same way below.
        if (DialogResult.fromValue(resultCode) != DialogResult.POSITIVE || data == null)
            return

        data.extras?.getString("ARGS_KEY_ACTIVATION_CODE")?.let { code ->
            returnActivationCode(code)
        }
    }

    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An ARG_DIALOG_REQUEST_CODE extra in the returned data takes precedence over requestCode.
        // For example, data carrying 306 yields 306 even though the child was launched with 256.
        // With null data, or with no such extra, the raw requestCode is used.
        val derivedRequestCode = data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode

        // 306: request code of the activation code dialog
        if (derivedRequestCode == 306) {
            handleCodeResult(resultCode, data)
        }
    }

    // region OnClickListener
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.activation_initial_button_cancel -> {
                intent.putExtras(resultExtras)

                setResult(
                    DialogResult.CANCELED.value,
                    intent
                )

                finish()
            }
            R.id.activation_initial_button_new_code -> {
                intent.putExtras(resultExtras)

                setResult(
                    DialogResult.NEGATIVE.value,
                    intent
                )

                finish()
            }
            R.id.activation_initial_button_code -> {
                val selriraActivationCodeDialogActivity = Intent(this, SelriraActivationCodeDialogActivity::class.java)
                selriraActivationCodeDialogActivity.putExtra("ARG_DIALOG_REQUEST_CODE", 306)

                launchForResult(selriraActivationCodeDialogActivity, 256)
            }
            else -> {
            }
        }
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activation_initial)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        sbkApplication()?.apply {
            trackingManager.trackView(SCTrackingView.Login2FASetupInitial)
        }

        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        activation_initial_button_new_code.paintFlags = activation_initial_button_new_code.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        activation_initial_button_code.setOnClickListener(this)
        activation_initial_button_new_code.setOnClickListener(this)
        activation_initial_button_cancel.setOnClickListener(this)
    }
}
