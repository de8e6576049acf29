package de.solsavia.meinesbk.logic.authentication.keepalive

import android.content.Context
import android.os.Handler
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveRequestManager

/**
 * Holds the three flags the lifecycle observer combines to decide start and stop; setting a flag
 * starts or stops nothing by itself.
 */
class KeepAliveServiceImpl(appContext: Context, keepAliveRequestManager: SCKeepAliveRequestManager) :
    KeepAliveService {
    private var running: Boolean = false
    private var foreground = false
    private var online = false

    /**
     * Handler() binds to the constructing thread's Looper. The runnable reschedules itself on this
     * same handler while the service runs, so removeCallbacks here cancels the pending run.
     */
    private val handler = Handler()
    private val runnable = KeepAliveRunnable(appContext, handler, keepAliveRequestManager, this)

    override fun onAppBecomeForeground() {
        SCLog.d(DBG_KEY, "onAppBecomeForeground")
        setForeground(true)
    }

    override fun onAppBecomeBackground() {
        SCLog.d(DBG_KEY, "onAppBecomeBackground")
        setForeground(false)
    }

    override fun isInForeground(): Boolean {
        return foreground
    }

    override fun startService() {
        SCLog.d(DBG_KEY, "startService")
        setRunning(true)
        handler.post(runnable)
    }

    override fun stopService() {
        SCLog.d(DBG_KEY, "stopService")
        setRunning(false)
        // Removes a pending run; a renewal already in flight still calls renewEnded, which no
        // longer posts the runnable again.
        handler.removeCallbacks(runnable)
    }

    override fun isRunning(): Boolean {
        return running
    }

    override fun isOnline(): Boolean {
        return online
    }

    override fun onAppBecomeOnline() {
        SCLog.d(DBG_KEY, "onAppBecomeOnline")
        setOnline(true)
    }

    override fun onAppBecomeOffline() {
        SCLog.d(DBG_KEY, "onAppBecomeOffline")
        setOnline(false)
    }

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    fun setRunning(running: Boolean) {
        this.running = running
    }

    fun setOnline(online: Boolean) {
        this.online = online
    }

    companion object {
        private const val DBG_KEY = "KeepAliveServiceImpl"
    }
}
