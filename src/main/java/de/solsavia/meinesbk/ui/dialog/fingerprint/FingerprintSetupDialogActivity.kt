/*
 * Shows a biometric setup prompt and returns the user's choice to the launching activity as a
 * dialog result. onCreate keeps the tracking manager, logs the view and sends clicks from four
 * views to the shared onClick. onClick maps the clicked id to a result: NEGATIVE for cancel,
 * CANCELED for the backdrop or close button, and POSITIVE for activate. Each branch copies
 * resultExtras into the intent before calling setResult and finishing with a transition.
 */
package de.solsavia.meinesbk.ui.dialog.fingerprint

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

/** Fingerprint Setup Dialog */
class FingerprintSetupDialogActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Set in onCreate; if sbkApplication() or its trackingManager is null, it stays null and the
     * safe calls skip all tracking.
     */
    private var trackingManager: SCTrackingManager? = null

    // - On Click Action

    override fun onClick(viewOnClick: View?) {
        // Get Clicked Id
        val viewId = viewOnClick?.id
        // On Click Action
        when {
            // A click from any other id matches no branch and does nothing. Cancel records
            // BiometricsDisabled before it finishes.
            viewId == R.id.dialog_fingerprint_setup_cancel -> {
                // Cancel pressed
                trackingManager?.trackEvent(SCTrackingView.BiometricSetup, SCTrackingEvent.BiometricsDisabled)
                // Cancel pressed, Put args
                intent.putExtras(resultExtras)
                setResult(DialogResult.NEGATIVE.value, intent)
                // Finish with Transition
                finishWithTransition()
            }
            // Backdrop and close button share this branch, which sends no tracking event and
            // yields CANCELED, a different result from the cancel button's NEGATIVE.
            viewId == R.id.dialog_fragment_parent_transparent || viewId == R.id.dialog_fingerprint_setup_close -> {
                // Close Dialog pressed, Put args
                intent.putExtras(resultExtras)
                setResult(DialogResult.CANCELED.value, intent)
                // Finish with Transition
                finishWithTransition()
            }

            viewId == R.id.dialog_fingerprint_setup_activate -> {
                // Activate pressed
                trackingManager?.trackEvent(SCTrackingView.BiometricSetup, SCTrackingEvent.BiometricsEnabled)
                // Activate Button pressed, send result
                intent.putExtras(resultExtras)
                // setResult has to come before finishing, or the caller does not receive this
                // result.
                setResult(DialogResult.POSITIVE.value, intent)
                // Finish with Transition
                finishWithTransition()
            }
        }
    }

    // - Lifecycle Methods

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Start
        super.onCreate(savedInstanceState)
        // Set Layout
        setContentView(R.layout.activity_setup_fingerprint_dialog)
        // Start Tracking View
        trackingManager = sbkApplication()?.trackingManager
        trackingManager?.trackView(SCTrackingView.BiometricSetup)
        // Add OnClick Listener
        findViewById<FrameLayout>(R.id.dialog_fragment_parent_transparent).setOnClickListener(this)
        // These views route to onClick, which tells them apart by their view id.
        findViewById<Button>(R.id.dialog_fingerprint_setup_activate).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_fingerprint_setup_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_fingerprint_setup_close).setOnClickListener(this)
    }

}
