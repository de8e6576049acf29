/*
 * Shows a maintenance message for one feature and closes itself once that feature's maintenance is
 * no longer reported. onCreate reads the message, the feature and the cancel flag from the intent
 * extras, then sets up the close button and the backdrop. Between onResume and onPause, a local
 * broadcast receiver listens for the maintenance action and passes each new maintenance list to
 * handleMaintenances. That method either updates the text or returns a positive result and
 * finishes.
 */
package de.solsavia.meinesbk.ui.dialog.maintenance

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.maintenance.MaintenanceDialogBroadcastReceiver
import de.solsavia.meinesbk.logic.maintenance.MaintenanceDialogCallback
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView

class MaintenanceDialogActivity : BaseDialogActivity(), MaintenanceDialogCallback,
    View.OnClickListener {

    companion object

    private lateinit var maintenanceBroadcastReceiver: BroadcastReceiver
    /**
     * Stays None until onCreate reads the feature extra; findFeatureInfo matches incoming entries
     * against this value.
     */
    private var maintenanceFeature: SCMaintenanceFeature = SCMaintenanceFeature.None

    // region private methods
    private fun findFeatureInfo(maintenanceInfoList: List<SCMaintenanceInfo>): SCMaintenanceInfo? {
        // Returns the first entry for this screen's feature, or null when the list has none, which
        // handleMaintenances takes as the signal to close.
        return maintenanceInfoList.find { it.feature == maintenanceFeature }
    }

    private fun setButtonVisibility(visibility: Int) {
        // The safe call means a layout without this button is simply left unchanged.
        findViewById<Button>(ResourceIds.dialog_fragment_parent_close_button)?.visibility =
            visibility
    }

    private fun setMessageText(text: String) {
        findViewById<TextView>(ResourceIds.dialog_fragment_parent_content)?.text = text
    }

    // endregion

    // region override of BaseDialogActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance_dialog)
        val extras = intent.extras
        extras?.let {
            // A missing message extra falls back to an empty string, so the text view is cleared
            // rather than left with its layout text.
            val message = it.getString("ARG_DIALOG_MESSAGE", "")
            maintenanceFeature =
                SCMaintenanceFeature.byInt(it.getInt("ARG_MAINTENANCE_FEATURE"))
            // When the extra is absent this defaults to true, so the close button is visible.
            val isMandatory = it.getBoolean("ARG_DIALOG_IS_CANCELABLE", true)
            with(it) {
                remove("ARG_DIALOG_TITLE")
                remove("ARG_DIALOG_MESSAGE")
                remove("ARG_DIALOG_VIEW")
                remove("ARG_DIALOG_BUTTON_POSITIVE")
                remove("ARG_DIALOG_BUTTON_NEGATIVE")
                remove("ARG_DIALOG_IS_CANCELABLE")
                remove("ARG_MAINTENANCE_FEATURE")
            }

            // The close button is shown only when backEnabled is true; GONE hides it without
            // keeping its layout space.
            backEnabled = isMandatory
            setButtonVisibility(if (backEnabled) View.VISIBLE else View.GONE)
            setMessageText(message)
        }
        // The close button and the transparent backdrop both send their clicks to onClick.
        findViewById<Button>(ResourceIds.dialog_fragment_parent_close_button).setOnClickListener(
            this
        )
        findViewById<FrameLayout>(ResourceIds.dialog_fragment_parent_transparent)
            .setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, which always runs before onPause and
        // initialises the lateinit receiver.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(maintenanceBroadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is made on each resume with this activity as its callback, so maintenance
        // broadcasts reach handleMaintenances only while the dialog is in the foreground.
        maintenanceBroadcastReceiver = MaintenanceDialogBroadcastReceiver(this)
        val intentFilter =
            IntentFilter("de.solsavia.meinesbk.MAINTENANCE_ACTION")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(maintenanceBroadcastReceiver, intentFilter)
    }
    // endregion

    // region MaintenanceDialogCallback
    override fun handleMaintenances(maintenances: List<SCMaintenanceInfo>) {
        SCLog.d("MaintenanceDialogActivity", "handleMaintenances: ${maintenances.size}")

        // If the list still holds an entry for the feature, only the text is refreshed. Otherwise
        // the activity returns POSITIVE with resultExtras and finishes.
        val maintenanceInfo = findFeatureInfo(maintenances)
        maintenanceInfo?.let {
            setMessageText(it.message ?: "")
        } ?: run {
            intent.putExtras(resultExtras)
            setResult(DialogResult.POSITIVE.value, intent)
            finishWithTransition()
        }
    }
    // endregion

    // region Click handling
    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the button and the backdrop go through onBackPressed, so the base class's back
            // handling decides whether the dialog is dismissed.
            R.id.dialog_fragment_parent_close_button -> onBackPressed()
            R.id.dialog_fragment_parent_transparent -> onBackPressed()
            else -> {
            }
        }
    }

    // endregion
}
