/*
 * Converts a raw push payload map into SCPushNotificationData, which holds the feature, the parsed
 * parameters and the text to display. The feature comes from the "link" entry read as an integer.
 * The title and body start from translator presets and are replaced by non-empty "title" or "body"
 * strings from the payload. Campaign pushes look in a different order: parsed parameters first,
 * then the payload, then the translator default. canParseDataToPush is the check the manager runs
 * before calling parseDataToPush.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.push.SCPushFeature
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotification
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationParameters

class SCPushNotificationParserImpl : SCPushNotificationParser {
    private fun getPushNotificationFeature(data: Map<String, Any>): SCPushFeature? {
        // Any value type is converted with toString, so a string or a numeric link both work, and
        // a non-numeric value gives a null feature.
        val linkStringValue = if (data.containsKey("link")) {
            data.getValue("link").toString()
        } else {
            null
        }
        var feature: SCPushFeature? = null

        val linkTypeInt = linkStringValue?.toIntOrNull()
        if (linkTypeInt != null) {
            // This calls an Int overload on SCPushFeature, not the enum's name-based lookup.
            feature = SCPushFeature.valueOf(linkTypeInt)
        }
        return feature
    }

    private fun getPushNotificationFor(
        data: Map<String, Any>,
        feature: SCPushFeature?,
        parameter: SCPushNotificationParameters,
        translator: SCPushNotificationTranslator
    ): SCPushNotification {
        // The image is kept only when it is a String; any other type becomes null.
        val image = data["image"] as? String
        var notification = when (feature) {
            SCPushFeature.MAILBOX_INITIAL -> translator.getLocalizedNotificationForMailbox()
            SCPushFeature.MAILBOX_REMINDER -> translator.getLocalizedNotificationForMailboxReminder()
            SCPushFeature.CAMPAIGN_LINK -> {
                // Inside run, title and message refer to the default notification's fields, which
                // serve as the last fallback.
                translator.getDefaultNotification().run {
                    val title = parameter.title ?: getString(
                        data,
                        "title",
                        title
                    )
                    val message = parameter.message ?: getString(
                        data,
                        "body",
                        message
                    )
                    SCPushNotification(title = title, message = message, imageUri = image)
                }
            }
            else -> translator.getDefaultNotification()
        }

        // The campaign text has already been resolved, so returning here stops payload values from
        // overriding the parameter values.
        if (feature == SCPushFeature.CAMPAIGN_LINK) {
            return notification
        }

        // For example, a mailbox push keeps the translator's title when "title" is missing or "",
        // and uses the payload title when it is a non-empty string.
        val localizedTitle = getString(data, "title", notification.title)
        val localizedMessage = getString(data, "body", notification.message)

        return SCPushNotification(
            title = localizedTitle,
            message = localizedMessage,
            image
        )
    }

    private fun getString(data: Map<String, Any>, key: String, default: String): String {
        return if (data.containsKey(key)) {
            val value = data.getValue(key) as? String
            // Values that are not strings are treated as absent and fall back to the default.
            if (value.isNullOrEmpty()) default else value
        } else {
            default
        }
    }

    /**
     * A key's presence alone is enough, even with an empty value, so a payload with only "link"
     * still parses and uses translator text.
     */
    override fun canParseDataToPush(data: Map<String, Any>): Boolean {
        return data.containsKey("link") ||
                data.containsKey("body") ||
                data.containsKey("title")
    }

    override fun parseDataToPush(
        data: Map<String, Any>,
        language: SCLanguageCode,
        translator: SCPushNotificationTranslator
    ): SCPushNotificationData {
        val feature = getPushNotificationFeature(data)
        val parameter = SCPushNotificationParameters.fromData(data, language)
        val notification = getPushNotificationFor(data, feature, parameter, translator)
        val pushData = SCPushNotificationData(notification, feature, parameter)
        return pushData
    }
}
