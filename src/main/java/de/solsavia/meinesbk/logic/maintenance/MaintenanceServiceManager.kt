/*
 * Turns activity lifecycle events into app foreground and background signals for the maintenance
 * service. Any resumed activity starts the service if it is not running. Each stopped activity
 * triggers a ForegroundChecker, and its answer may stop the service. The service is created here
 * and lives as long as this manager.
 */
package de.solsavia.meinesbk.logic.maintenance

import android.app.Activity
import android.content.Context
import de.solsavia.meinesbk.f.lifecycle.ForegroundChecker
import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager

class MaintenanceServiceManager(private val appContext: Context,
                                maintenanceManager: SCMaintenanceManager) : AbstractActivityLifecycleCallback() {
    companion object {
        private const val TAG = "MaintenanceServiceManager"
    }

    private val service: MaintenanceService = MaintenanceServiceImpl(appContext, maintenanceManager)

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Without this guard, moving between the app's own activities would post an extra
        // immediate poll on every resume.
        if (!service.isRunning()) {
            SCLog.d(TAG, "onActivityResumed: app is going to foreground")
            service.onAppBecomeForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // The result comes back through this callback, run with the app context. Only a false
        // result stops the service, so stopping one activity while another is shown keeps polling.
        ForegroundChecker { inForeground ->
            if (!inForeground) {
                SCLog.d(TAG, "onActivityStopped: app is going to background")
                service.onAppBecomeBackground()
            }
        }.execute(appContext)
    }

}
