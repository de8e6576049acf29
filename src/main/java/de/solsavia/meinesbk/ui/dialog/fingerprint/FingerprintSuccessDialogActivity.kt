package de.solsavia.meinesbk.ui.dialog.fingerprint

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

/** Fingerprint Setup Success Dialog */
class FingerprintSuccessDialogActivity : BaseDialogActivity() {

    // - Lifecycle Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_fingerprint_success_dialog)
        // Configure Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Disable Back Pressed
        backEnabled = false
        // Set Okay button Listener
        findViewById<Button>(R.id.biometrics_success_button_ok).setOnClickListener {
            // Okay button pressed, send result
            intent.putExtras(resultExtras)
            setResult(DialogResult.POSITIVE.value, intent)
            // Finish without Transition
            finish()
        }
    }

    companion object
}
