/*
 * Tells the shared push logic whether the system lets this app show notifications. The answer is
 * read from NotificationManagerCompat and delivered at once through the caller's callback, not
 * returned.
 */
package de.solsavia.meinesbk.notification

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSystemSettingManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSystemSettingPermissionCallback
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission

class SystemPushSettingManager(private val context: Context) : SCPushNotificationSystemSettingManager {

    override fun checkIfAppCanDisplayPushNotifications(
            callback: SCPushNotificationSystemSettingPermissionCallback,
            setting: SCPushSetting
    ) {
        // The check covers only the app-wide notification switch, mapped to GRANTED or DENIED. It
        // does not check individual channels.
        val hasPushPermission =
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    SCPushNotificationSystemPermission.GRANTED
                } else {
                    SCPushNotificationSystemPermission.DENIED
                }
        // The setting is passed back unchanged, so the caller can tell which request this answer
        // belongs to.
        callback.receivePushNotificationPermission(hasPushPermission, setting)
    }
}
