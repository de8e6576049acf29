package de.solsavia.meinesbk.logic.maintenance

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.solsavia.meinesbk.f.lifecycle.ForegroundChecker
import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager
import java.util.concurrent.ExecutionException

class MaintenanceServiceManager(private val appContext: Context,
                                maintenanceManager: SCMaintenanceManager) : AbstractActivityLifecycleCallback() {
    companion object {
        private const val TAG = "MaintenanceServiceManager"
    }

    private val service: MaintenanceService = MaintenanceServiceImpl(appContext, maintenanceManager)

    private fun isInForeground(): Boolean {
        return try {
            // Blocks the calling thread until ForegroundChecker has finished.
            val appStatus = ForegroundChecker().execute(appContext).get()
            SCLog.d(TAG, "isInForeground: $appStatus")
            appStatus
        } catch (e: Exception) {
            // Only interruption or task failure counts as background; any other exception
            // propagates.
            if (e is InterruptedException || e is ExecutionException) {
                SCLog.e(TAG, "isInForeground: could not check for app state", e)
                false
            } else {
                throw e
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // The running flag stops a second poll loop from starting when another activity resumes.
        if (!service.isRunning()) {
            SCLog.d(TAG, "onActivityResumed: app is going to foreground")
            service.onAppBecomeForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // Stopping one activity can mean switching to another, so the app-wide state decides
        // whether polling stops.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val inForeground = isInForeground()
            mainHandler.post {
                if (!inForeground) {
                    SCLog.d(TAG, "onActivityStopped: app is going to background")
                    service.onAppBecomeBackground()
                }
            }
        }.start()
    }

}
