/*
 * Receives the result of checkIfAppCanDisplayPushNotifications: the system's notification
 * permission, paired with the push setting that belongs to that check.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission

interface SCPushNotificationSystemSettingPermissionCallback {
    fun receivePushNotificationPermission(permission: SCPushNotificationSystemPermission, setting: SCPushSetting)
}
