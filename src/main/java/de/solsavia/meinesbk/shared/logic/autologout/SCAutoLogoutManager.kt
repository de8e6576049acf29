package de.solsavia.meinesbk.shared.logic.autologout

import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/**
 * Logs the user out after the app was in the background longer than the user's interval.
 */
interface SCAutoLogoutManager {

    /**
     * Told when the app goes to the background or comes back without a due logout.
     */
    interface LifecycleListener {
        fun onEnterBackground()
        fun onEnterForeground()
    }

    /**
     * The given store holds the settings of the user who logged in.
     */
    fun onLogin(settingStore: SCSettingsStore)
    fun onLogout()

    fun cancelAutoLogoutTimer()
    fun startAutoLogoutTimer()
    fun shouldAutoLogout(): Boolean

    fun getAutoLogoutIntervalInMinutes(): Int
    fun setAutoLogoutIntervalInMinutes(minutes: Int)

    fun hasShownWarning(): Boolean
    fun saveShowWarning(show: Boolean)

    fun onEnterBackground()
    fun onEnterForeground()
}
