/*
 * Starts and stops the periodic maintenance poll. Going to the foreground sets the running flag
 * and posts the status runnable at once. Going to the background clears the flag and removes the
 * pending post.
 */
package de.solsavia.meinesbk.logic.maintenance

import android.content.Context
import android.os.Handler
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager

class MaintenanceServiceImpl(appContext: Context, maintenanceManager: SCMaintenanceManager) : MaintenanceService {
    companion object {
        private const val TAG = "MaintenanceServiceImpl"
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be created on a thread that has one.
     */
    private val handler = Handler()
    private val runnable: MaintenanceStatusRunnable = MaintenanceStatusRunnable(appContext, handler, maintenanceManager, this)
    private var running = false

    override fun onAppBecomeForeground() {
        SCLog.d(TAG, "onAppBecomeForeground")
        // The flag is set before posting because the runnable reads isRunning after each answer to
        // decide whether to schedule the next poll.
        setRunning(true)
        handler.post(runnable)
    }

    override fun onAppBecomeBackground() {
        SCLog.d(TAG, "onAppBecomeBackground")
        setRunning(false)
        // Removes the pending poll; a request already in flight still answers but schedules no
        // new one.
        handler.removeCallbacks(runnable)
    }

    fun setRunning(running: Boolean) {

        this.running = running
    }

    override fun isRunning(): Boolean {
        return running
    }
}
