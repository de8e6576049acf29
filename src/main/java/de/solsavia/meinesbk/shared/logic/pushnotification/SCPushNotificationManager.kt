package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData

/**
 * Reads push payloads and turns a tapped push into a pending navigation target.
 */
interface SCPushNotificationManager {
    fun getNotificationData(data: Map<String, Any>): SCPushNotificationData?
    fun didHandlePushNotification(data: SCPushNotificationData): Boolean
}
