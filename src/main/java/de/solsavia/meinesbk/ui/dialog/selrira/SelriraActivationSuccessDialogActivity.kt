package de.solsavia.meinesbk.ui.dialog.selrira

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

/** Selrira Activation Success Dialog Activity */
class SelriraActivationSuccessDialogActivity : BaseDialogActivity() {

    // - Lifecycle Methods

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_selrira_activation_success_dialog)
        // Configure Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Disable Back Pressed
        backEnabled = false

        // Set OK Button Listener
        findViewById<Button>(R.id.activation_success_ok).setOnClickListener {
            // The intent goes back as it came, so the caller still reads the request code and
            // whether the secure-risk dialog follows.
            intent.putExtras(resultExtras)
            setResult(DialogResult.POSITIVE.value, intent)
            finish()
        }
    }

    companion object
}
