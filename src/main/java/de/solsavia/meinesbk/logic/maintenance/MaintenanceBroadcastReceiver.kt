/*
 * Receives the maintenance broadcast, turns its serialized extra back into maintenance entries,
 * and opens a dialog activity for the first entry that concerns the whole app or one of the
 * features this receiver was built with. onReceive unpacks the intent, handleMaintenances picks
 * the entry, and showMaintenanceDialog builds the dialog arguments and starts the dialog for a
 * result from the held Activity.
 */
package de.solsavia.meinesbk.logic.maintenance

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.logic.maintenance.MaintenanceStatusRunnable.Companion.ARG_MAINTENANCE
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity

class MaintenanceBroadcastReceiver(private val context: Activity, private val features: Array<SCMaintenanceFeature>) : BroadcastReceiver() {
    companion object {
        private const val TAG = "MaintenanceBroadcastReceiver"
        private const val ARG_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"
        private const val DIALOG_REQUEST_CODE = 258
        private const val MAINTENANCE_REQUEST_CODE = 256
    }

    private fun showMaintenanceDialog(info: SCMaintenanceInfo) {
        SCLog.d(TAG, "handleMaintenance: for ${info.feature}")
        val message = info.message ?: ""
        // Only a WholeApp entry yields false; an entry for any other feature yields true.
        val isAppAvailable = info.feature != SCMaintenanceFeature.WholeApp
        val dialogArguments = DialogFactory.createMaintenanceDialog(null, message, info.feature.value, isAppAvailable)
        val intent = Intent(context, MaintenanceDialogActivity::class.java)
        // Two separate codes are in play: 258 travels to the dialog as an extra, while 256 is the
        // request code the activity result comes back with.
        intent.putExtra(ARG_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE)
        intent.putExtras(dialogArguments)
        context.startActivityForResult(intent, MAINTENANCE_REQUEST_CODE)
    }

    private fun handleMaintenances(maintenance: List<SCMaintenanceInfo>) {
        SCLog.d(TAG, "handleMaintenances: ${maintenance.size} items")
        if (maintenance.isEmpty()) return
        for (item in maintenance) {
            // The list order decides which dialog appears, and the loop stops after the first
            // match. For example, [feature not in features, WholeApp] skips the first entry and
            // shows the WholeApp dialog.
            if (item.feature == SCMaintenanceFeature.WholeApp || features.contains(item.feature)) {
                showMaintenanceDialog(item)
                break
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SCLog.d(TAG, "onReceive")
        intent?.let {
            // A null intent or a missing extra does nothing. An extra of another type deserializes
            // to an empty list, which handleMaintenances ignores.
            it.getSerializableExtra(ARG_MAINTENANCE)?.let {
                handleMaintenances(MaintenanceSerializer.deserialize(it))
            }
        }
    }

}
