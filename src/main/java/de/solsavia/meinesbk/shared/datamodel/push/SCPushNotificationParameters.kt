/*
 * Holds the title, message and campaign text of a push notification, read from a raw key-value
 * payload. The companion's factory picks one set of language-suffixed keys for the requested
 * language.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import kotlinx.serialization.Serializable

@Serializable
data class SCPushNotificationParameters(
    val title: String?,
    val message: String?,
    val campaign: String?
) {
    companion object {
        private const val KEY_TITLE_DE = "title_de"
        private const val KEY_TITLE_EN = "title_en"
        private const val KEY_MESSAGE_DE = "message_de"
        private const val KEY_MESSAGE_EN = "message_en"
        private const val KEY_CAMPAIGN_DE = "campaign_de"
        private const val KEY_CAMPAIGN_EN = "campaign_en"

        /**
         * Missing keys and values that are not strings give null fields instead of failing,
         * because each lookup uses a safe cast. For example, a title_en of 5 leaves title null.
         */
        fun fromData(data: Map<String, Any?>, language: SCLanguageCode): SCPushNotificationParameters {
            val title: String?
            val message: String?
            val campaign: String?
            when (language) {
                SCLanguageCode.EN -> {
                    title = data[KEY_TITLE_EN] as? String
                    message = data[KEY_MESSAGE_EN] as? String
                    campaign = data[KEY_CAMPAIGN_EN] as? String
                }
                else -> {
                    title = data[KEY_TITLE_DE] as? String
                    message = data[KEY_MESSAGE_DE] as? String
                    campaign = data[KEY_CAMPAIGN_DE] as? String
                }
            }
            return SCPushNotificationParameters(
                title = title,
                message = message,
                campaign = campaign
            )
        }
    }
}
