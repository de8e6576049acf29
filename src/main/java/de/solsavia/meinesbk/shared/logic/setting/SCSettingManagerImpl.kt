/*
 * Maps between an SCSetting and the live managers: load copies the crash-reporting switch and the
 * auto-logout interval into new setting objects, and save writes them back. Without an auto-logout
 * manager, load reports 0 minutes and save skips the interval.
 */
package de.solsavia.meinesbk.shared.logic.setting

import de.solsavia.meinesbk.shared.datamodel.setting.SCAppSetting
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.shared.datamodel.setting.SCUserSetting
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManager

/**
 * Manages settings for the whole app.
 */
class SCSettingManagerImpl(
    private val crashlyticsManager: SCCrashlyticsManager,
    private val autoLogoutManager: SCAutoLogoutManager?
) : SCSettingManager {

    override fun load(): SCSetting {
        val appSetting = SCAppSetting().apply {
            isCrashReportingEnabled = crashlyticsManager.isEnabled
        }
        val userSetting = SCUserSetting().apply {
            autoLogoutIntervalInMinutes = autoLogoutManager?.getAutoLogoutIntervalInMinutes() ?: 0
        }
        return SCSetting(userSetting, appSetting)
    }

    override fun save(setting: SCSetting) {
        val app = setting.appSettings
        // Applied directly to the crash manager; this class keeps no copy of the settings.
        crashlyticsManager.isEnabled = app.isCrashReportingEnabled

        val user = setting.userSettings
        autoLogoutManager?.setAutoLogoutIntervalInMinutes(user.autoLogoutIntervalInMinutes)
    }
}
