/*
 * Tracks whether the app is in the foreground and whether an OnlineActivity exists, feeds both
 * flags into a KeepAliveServiceImpl, and starts or stops the periodic session renewal from them.
 * As activity lifecycle callbacks, it sets foreground on resume and clears it on stop once
 * ForegroundChecker reports the app in the background. It sets or clears online when an
 * OnlineActivity is created or destroyed. After each flag change it starts the service only when
 * foreground, online and not yet running, and stops it when running and either flag is false.
 */
package de.solsavia.meinesbk.logic.authentication.keepalive

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import de.solsavia.meinesbk.f.lifecycle.ForegroundChecker
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveRequestManager
import de.solsavia.meinesbk.ui.online.OnlineActivity
import java.util.concurrent.ExecutionException

class KeepAliveLifecycleObserver(private val appContext: Context,
                                 keepAliveRequestManager: SCKeepAliveRequestManager) : Application.ActivityLifecycleCallbacks {

    private val keepAliveService: KeepAliveService = KeepAliveServiceImpl(appContext, keepAliveRequestManager)

    override fun onActivityResumed(activity: Activity) {
        if (isAppInForeground()) {
            SCLog.d(DBG_KEY, "onActivityResumed: app is going to foreground")
            keepAliveService.onAppBecomeForeground()
            startKeepAliveIfNeeded()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Here the check does not wait: the lambda gets the result later, and only a false result
        // marks the app as background and may stop renewal.
        ForegroundChecker { inForeground ->
            if (!inForeground) {
                SCLog.d(DBG_KEY, "onActivityStopped: app is going to background")
                keepAliveService.onAppBecomeBackground()
                stopKeepAliveIfNeeded()
            }
        }.execute(appContext)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    private fun isAppInForeground(): Boolean {
        var isInForeground = false
        try {
            // get() waits on the calling thread for the checker's result; on interruption or
            // failure false is returned, so the foreground flag is left as it was.
            isInForeground = ForegroundChecker().execute(appContext).get() as Boolean
            SCLog.d(DBG_KEY, "isInForeground: $isInForeground")
        } catch (e: InterruptedException) {
            SCLog.e(DBG_KEY, "isInForeground: could not check for app state", e)
        } catch (e: ExecutionException) {
            SCLog.e(DBG_KEY, "isInForeground: could not check for app state", e)
        }

        return isInForeground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is OnlineActivity) {
            SCLog.d(DBG_KEY, "onActivityResumed: OnlineActivity is created")
            keepAliveService.onAppBecomeOnline()
            startKeepAliveIfNeeded()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is OnlineActivity) {
            SCLog.d(DBG_KEY, "onActivityDestroyed: OnlineActivity is destroyed")
            keepAliveService.onAppBecomeOffline()
            stopKeepAliveIfNeeded()
        }
    }

    private fun startKeepAliveIfNeeded() {
        if (canStartKeepAlive()) {
            keepAliveService.startService()
        }
    }

    private fun stopKeepAliveIfNeeded() {
        if (canStopKeepAlive()) {
            keepAliveService.stopService()
        }
    }

    private fun canStartKeepAlive(): Boolean {
        return keepAliveService.isInForeground() &&
                keepAliveService.isOnline() &&
                !keepAliveService.isRunning()
    }

    /**
     * For example, running and online but moved to the background stops the service, as does
     * running in the foreground after the OnlineActivity is destroyed.
     */
    private fun canStopKeepAlive(): Boolean {
        return keepAliveService.isRunning() &&
                (!keepAliveService.isOnline() || !keepAliveService.isInForeground())
    }

    companion object {
        private const val DBG_KEY = "KeepAliveServiceManager"
    }
}
