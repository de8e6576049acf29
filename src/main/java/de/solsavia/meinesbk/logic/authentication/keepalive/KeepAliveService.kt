package de.solsavia.meinesbk.logic.authentication.keepalive

/**
 * Renews the session at a fixed interval while the app is in the foreground and logged in.
 */
interface KeepAliveService {
    fun onAppBecomeForeground()

    fun onAppBecomeBackground()

    fun onAppBecomeOnline()

    fun onAppBecomeOffline()

    fun startService()

    fun stopService()

    fun isInForeground(): Boolean

    fun isOnline(): Boolean

    fun isRunning(): Boolean
}
