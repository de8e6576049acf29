package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotification

/**
 * Texts of the notifications in the language of the app.
 */
interface SCPushNotificationTranslator {
    fun getDefaultNotification(): SCPushNotification
    fun getLocalizedNotificationForMailbox(): SCPushNotification
    fun getLocalizedNotificationForMailboxReminder(): SCPushNotification
}
