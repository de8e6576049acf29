package de.solsavia.meinesbk.shared.logic.appstart

/**
 * Runs the settings migrations and checks the app version against the backend.
 */
interface SCUpdateManager {
    fun assertAppVersion(callback: SCUpdateCallback)
    fun performMigrations()
}
