/*
 * Builds the fallback and mailbox push notifications from localized string resources. Each method
 * returns a new SCPushNotification every time it is called, with the title and text read from the
 * context's resources at that moment. The third argument is always null, so these notifications
 * carry nothing beyond their title and text.
 */
package de.solsavia.meinesbk.notification

import android.content.Context

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotification
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationTranslator

class PushNotificationTranslator(private val context: Context) : SCPushNotificationTranslator {

    /**
     * Strings are read on each call, so a change of locale at runtime shows up in the next
     * notification built.
     */
    override fun getDefaultNotification(): SCPushNotification =
            SCPushNotification(context.getString(R.string.notification_default_title), context.getString(R.string.notification_default_text), null)

    override fun getLocalizedNotificationForMailbox(): SCPushNotification =
            SCPushNotification(context.getString(R.string.notification_mailbox_initial_title), context.getString(R.string.notification_mailbox_initial_text), null)

    override fun getLocalizedNotificationForMailboxReminder(): SCPushNotification =
            SCPushNotification(context.getString(R.string.notification_mailbox_reminder_title), context.getString(R.string.notification_mailbox_reminder_text), null)
}
