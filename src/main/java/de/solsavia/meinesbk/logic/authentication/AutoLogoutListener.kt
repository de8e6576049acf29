/*
 * Bridges the auto-logout manager's lifecycle events to AstManager, suspending its SDK when the
 * app enters the background and resuming it on return to the foreground.
 */
package de.solsavia.meinesbk.logic.authentication

import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog

class AutoLogoutListener : SCAutoLogoutManager.LifecycleListener {
    companion object {
        private const val DBG_KEY = "AutoLogoutManagerLifecycleListener"
    }

    override fun onEnterBackground() {
        SCLog.d(DBG_KEY, "onEnterBackground")
        AstManager.suspendSdk()
    }

    override fun onEnterForeground() {
        // The status returned by resumeSdk is only logged, not acted on.
        val sdkStatus = AstManager.resumeSdk()
        SCLog.d(DBG_KEY, "onEnterForeground: ${sdkStatus.name}")
    }

}
