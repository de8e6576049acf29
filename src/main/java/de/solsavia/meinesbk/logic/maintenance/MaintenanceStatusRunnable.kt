package de.solsavia.meinesbk.logic.maintenance

import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceCallback
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager

/**
 * Polls maintenance status through SCMaintenanceManager and acts as its own callback, so each
 * answer schedules the next poll while the service runs.
 */
class MaintenanceStatusRunnable(private val appContext: Context,
                                private val handler: Handler,
                                private val maintenanceManager: SCMaintenanceManager,
                                private val service: MaintenanceService) : Runnable, SCMaintenanceCallback {
    companion object {
        private const val TAG = "MaintenanceRunnable"
        const val MAINTENANCE_ACTION = "de.solsavia.meinesbk.MAINTENANCE_ACTION"
        const val ARG_MAINTENANCE = "MAINTENANCE_EXTRA"
    }

    /**
     * Read once at construction; a later language change does not reach the polls.
     */
    private val languageCode: SCLanguageCode = AppHelper.getLanguageCode(appContext)

    private fun notifyForMaintenance(maintenance: List<SCMaintenanceInfo>) {
        SCLog.d(TAG, "notifyForMaintenance: maintenance items: ${maintenance.size}")
        val args = MaintenanceSerializer.serialize(maintenance)
        val intent = Intent()
        intent.action = MAINTENANCE_ACTION
        intent.putExtra(ARG_MAINTENANCE, args)
        // Local broadcast: only receivers registered with LocalBroadcastManager in this process
        // see it.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    override fun onReceivedMaintenance(maintenance: List<SCMaintenanceInfo>) {
        SCLog.d(TAG, "onReceivedMaintenance")
        // The next poll is scheduled only when an answer arrives, 60000 ms (60 s) after that
        // answer rather than after the previous start, in place of any poll already waiting.
        if (service.isRunning()) {
            handler.removeCallbacks(this)
            handler.postDelayed(this, 60000)
        }

        if (maintenance.isEmpty()) {
            SCLog.d(TAG, "onReceivedMaintenance: no maintenance")
        } else {
            SCLog.d(TAG, "onReceiveMaintenance: received maintenance")
        }

        // An empty list is broadcast as well, so receivers also learn that no maintenance is
        // active.
        notifyForMaintenance(maintenance)
    }

    override fun run() {
        SCLog.d(TAG, "run")
        maintenanceManager.getStatus(this, languageCode)
    }
}
