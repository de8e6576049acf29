/*
 * Tells whether a push payload map can be parsed, and turns such a payload into notification data,
 * with texts from the translator for the given language.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData

interface SCPushNotificationParser {
    fun canParseDataToPush(data: Map<String, Any>): Boolean
    fun parseDataToPush(
        data: Map<String, Any>,
        language: SCLanguageCode,
        translator: SCPushNotificationTranslator
    ): SCPushNotificationData
}
