package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting

/**
 * Walks the user through the push setup after login.
 */
interface SCPushNotificationSetupManager {
    fun startSetup(settings: SCPushSetting, callback: SCPushNotificationSetupManagerCallback)
    fun onActivationPageResult(setting: SCPushSetting)
}
