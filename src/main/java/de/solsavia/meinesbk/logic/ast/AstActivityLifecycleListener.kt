/*
 * Forwards activity lifecycle events to the auto-logout manager. Each resumed activity reports a
 * foreground entry, and a stopped activity starts a foreground check before anything is reported.
 */
package de.solsavia.meinesbk.logic.ast

import android.app.Activity
import android.content.Context
import de.solsavia.meinesbk.f.lifecycle.ForegroundChecker
import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager

class AstActivityLifecycleListener(private val appContext: Context,
                                   private val autoLogoutManager: SCAutoLogoutManager) : AbstractActivityLifecycleCallback() {

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        autoLogoutManager.onEnterForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // A stopped activity does not mean the app left the screen, since moving between the app's
        // own activities also stops one. Only a negative result of the check reports a background
        // entry.
        ForegroundChecker { inForeground ->
            if (!inForeground) {
                autoLogoutManager.onEnterBackground()
            }
        }.execute(appContext)
    }
}
