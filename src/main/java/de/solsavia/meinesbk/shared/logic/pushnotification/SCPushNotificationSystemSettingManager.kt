package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting

/**
 * Asks the system whether the app may show notifications.
 */
interface SCPushNotificationSystemSettingManager {
    fun checkIfAppCanDisplayPushNotifications(
        callback: SCPushNotificationSystemSettingPermissionCallback,
        setting: SCPushSetting
    )
}
