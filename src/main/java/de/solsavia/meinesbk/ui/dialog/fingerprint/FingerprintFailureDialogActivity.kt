package de.solsavia.meinesbk.ui.dialog.fingerprint

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView

/** Fingerprint Setup Failure Dialog */
class FingerprintFailureDialogActivity : BaseDialogActivity() {

    // - Lifecycle Methods

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_fingerprint_failure_dialog)
        // Configure Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Start Tracking View
        sbkApplication()?.trackingManager?.trackView(SCTrackingView.BiometricSetupFailure)
        // Disable Back Pressed
        backEnabled = false
        //Get Failure Reason from Intent Extra
        if (intent != null) {
            // The extra is optional; when it is absent, the message text from the layout is kept.
            val failureReason = intent.getStringExtra("EXTRA_FAILURE_REASON")
            if (failureReason != null) {
                // Display Failure Message
                val failureLabel = findViewById<TextView>(R.id.dialog_fingerprint_finished_text)
                failureLabel.text = failureReason
            }
        }
        // Set Okay button Listener
        findViewById<Button>(R.id.biometrics_failed_button_ok).setOnClickListener {
            // Okay button pressed, send result
            intent.putExtras(resultExtras)
            // Back is disabled above, so this button is how the dialog closes, and it always
            // reports POSITIVE along with resultExtras.
            setResult(DialogResult.POSITIVE.value, intent)
            // Finish without Transition
            finish()
        }
    }

    companion object
}
