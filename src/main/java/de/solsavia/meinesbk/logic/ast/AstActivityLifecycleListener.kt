package de.solsavia.meinesbk.logic.ast

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.solsavia.meinesbk.f.lifecycle.ForegroundChecker
import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.util.concurrent.ExecutionException

class AstActivityLifecycleListener(private val appContext: Context,
                                   private val autoLogoutManager: SCAutoLogoutManager) : AbstractActivityLifecycleCallback() {

    private fun isInForeground(): Boolean {
        try {
            // get() blocks the calling thread until the task returns its result.
            val boolean = ForegroundChecker().execute(appContext).get() as Boolean
            SCLog.d("AstActivityLifecycleListener", "isInForeground: $boolean")
            return boolean
        } catch (e: Exception) {
            // Interruption or task failure counts as not in foreground, so background is reported;
            // any other exception is rethrown.
            if (e is InterruptedException || e is ExecutionException) {
                SCLog.e("AstActivityLifecycleListener", "isInForeground: could not check for app state", e)
                return false
            }
            throw e
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        autoLogoutManager.onEnterForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // Stopping one activity can be followed by another resuming, so background is only
        // signalled when the app check says so.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val inForeground = isInForeground()
            mainHandler.post {
                if (!inForeground) {
                    autoLogoutManager.onEnterBackground()
                }
            }
        }.start()
    }
}
