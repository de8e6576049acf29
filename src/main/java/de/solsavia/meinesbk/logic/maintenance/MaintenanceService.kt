package de.solsavia.meinesbk.logic.maintenance

/**
 * Polls the maintenance status while the app is in the foreground.
 */
interface MaintenanceService {
    fun onAppBecomeForeground()

    fun onAppBecomeBackground()

    fun isRunning(): Boolean
}
