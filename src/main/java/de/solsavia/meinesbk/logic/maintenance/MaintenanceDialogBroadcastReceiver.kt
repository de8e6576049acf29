/*
 * Forwards maintenance broadcasts to a MaintenanceDialogCallback. The serialized extra is turned
 * back into maintenance entries and handed over unfiltered, while MaintenanceBroadcastReceiver
 * picks a single entry itself. A null intent or a missing extra is ignored.
 */
package de.solsavia.meinesbk.logic.maintenance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solsavia.meinesbk.logic.maintenance.MaintenanceStatusRunnable.Companion.ARG_MAINTENANCE
import de.solsavia.meinesbk.shared.logic.common.SCLog

class MaintenanceDialogBroadcastReceiver(private val callback: MaintenanceDialogCallback) : BroadcastReceiver() {
    companion object {
        private const val TAG = "MaintenanceDialogBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SCLog.d(TAG, "onReceive:")
        intent?.let {
            it.getSerializableExtra(ARG_MAINTENANCE)?.let {
                callback.handleMaintenances(MaintenanceSerializer.deserialize(it))
            }
        }
    }

}
