package de.solsavia.meinesbk.logic.authentication

import android.os.Handler
import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * LoginBlockHandler blocks login attempts after a logout until the block is lifted.
 * Only the latest waiting attempt is started once the block is lifted.
 * The block will be lifted a moment after the logout.
 */
class LoginBlockHandler {

    companion object {
        private const val DBG_KEY = "LoginBlockHandler"
    }

    interface LoginCallback {
        fun onUnblocked()
    }

    private var blocked = false
    private var currentCallback: LoginCallback? = null

    fun handleBlockedLogin(callback: LoginCallback) {
        if (blocked) {
            SCLog.d(DBG_KEY, "handleBlockedLogin: login still blocked, waiting for unblock")
            // Replaces any earlier waiting callback, so only the latest attempt runs once the
            // block lifts.
            currentCallback = callback
        } else {
            SCLog.d(DBG_KEY, "handleBlockedLogin: login unblocked, starting login")
            callback.onUnblocked()
        }
    }

    fun onLogout() {
        SCLog.d(DBG_KEY, "onLogout: blocking login for 10000 ms")
        blocked = true
        // Handler() binds to the calling thread's Looper. Each logout posts its own unblock, so
        // after two logouts the block lifts 10 s after the first.
        Handler().postDelayed(UnblockRunnable(), 10000)
    }

    inner class UnblockRunnable : Runnable {
        override fun run() {
            SCLog.d(DBG_KEY, "run: unblocked login")
            blocked = false
            currentCallback?.onUnblocked()
            // Cleared after the call so a waiting callback fires at most once.
            currentCallback = null
        }
    }
}
