/*
 * Decides whether a logged-in session has expired while the app was in the background. The
 * session's settings store is set at login and cleared at logout; without it, every read returns
 * the default and every write is dropped. A caller starts the timer by recording a timestamp, and
 * onEnterForeground passes the event on only when the elapsed time is still under the configured
 * interval.
 */
package de.solsavia.meinesbk.shared.logic.autologout

import de.solsavia.meinesbk.shared.logic.common.Date
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCAutoLogoutManagerImpl(
    private val lifecycleListener: SCAutoLogoutManager.LifecycleListener
) : SCAutoLogoutManager {
    private var store: SCSettingsStore? = null
    /**
     * 0 means that no timer is running.
     */
    private var inBackgroundTimestamp: Long = 0

    override fun onLogin(settingStore: SCSettingsStore) {
        store = settingStore
    }

    override fun onLogout() {
        store = null
    }

    override fun cancelAutoLogoutTimer() {
        inBackgroundTimestamp = 0
    }

    override fun getAutoLogoutIntervalInMinutes(): Int {
        return store?.getInt("SC_KEY_AUTO_LOGOUT_INTERVAL", LOGOUT_DEFAULT_TIME) ?: LOGOUT_DEFAULT_TIME
    }

    override fun hasShownWarning(): Boolean {
        return store?.getBoolean("SC_KEY_AUTO_LOGOUT_WARNING", false) ?: false
    }

    override fun onEnterBackground() {
        lifecycleListener.onEnterBackground()
    }

    override fun onEnterForeground() {
        // When a logout is due, the foreground event is not forwarded to the listener.
        if (!shouldAutoLogout()) {
            lifecycleListener.onEnterForeground()
        }
    }

    override fun saveShowWarning(show: Boolean) {
        store?.edit()?.put(show, "SC_KEY_AUTO_LOGOUT_WARNING")?.apply()
    }

    override fun setAutoLogoutIntervalInMinutes(minutes: Int) {
        store?.edit()?.put(minutes, "SC_KEY_AUTO_LOGOUT_INTERVAL")?.apply()
    }

    override fun shouldAutoLogout(): Boolean {
        // Returns false while logged out or while the timer is stopped.
        val logoutInterval = if (store == null
            || inBackgroundTimestamp == 0.toLong()
        ) return false else getAutoLogoutIntervalInMinutes()
        // Divides the timestamps as milliseconds down to whole minutes. With the default of 5, 4
        // min 59 s gives 4 and no logout, while 5 min 0 s gives 5 and a logout.
        val timeInBackground = (Date.now() - inBackgroundTimestamp) / 1000 / 60
        return timeInBackground >= logoutInterval
    }

    override fun startAutoLogoutTimer() {
        inBackgroundTimestamp = Date.now()
    }

    companion object {
        private const val LOGOUT_DEFAULT_TIME = 5
    }

}
