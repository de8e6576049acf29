/*
 * Turns raw push payloads into notification data and decides where the app should navigate when a
 * push is handled. getNotificationData first asks the parser whether the map is usable. It then
 * parses the map with the injected language and translator and sends a tracking event labelled
 * with the feature name. didHandlePushNotification maps the parsed feature to a navigation target
 * through handlePushFor and stores it as the link manager's pending navigation location, but it
 * never overwrites a location that is already pending. The mailbox features build a web URL from
 * the backend base URL, while campaign pushes let the link manager resolve the URL.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocationInformation
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushFeature
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class SCPushNotificationManagerImpl(
    private val language: SCLanguageCode,
    private val linkManager: SCUniversalLinkManager,
    private val urlManager: SCLocalizedUrlManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val trackingManager: SCTrackingManager,
    private val userManager: SCUserManager,
    private val translator: SCPushNotificationTranslator,
    private val parser: SCPushNotificationParser
) : SCPushNotificationManager {

    companion object {
        private const val TAG = "SCPushNotificationManagerImpl"
    }

    /**
     * Any feature outside the three listed, including a null feature, yields null, so
     * didHandlePushNotification returns false for it.
     */
    private fun handlePushFor(data: SCPushNotificationData): SCNavigationLocationInformation? {
        return when (data.feature) {
            SCPushFeature.MAILBOX_INITIAL -> processMailboxPush()
            SCPushFeature.MAILBOX_REMINDER -> processMailboxReminderPush()
            SCPushFeature.CAMPAIGN_LINK -> processCampaignLinkPush(data)
            else -> null
        }
    }

    private fun processCampaignLinkPush(data: SCPushNotificationData): SCNavigationLocationInformation {
        // A missing campaign parameter is not skipped; it is replaced by an empty string and still
        // handed to the link manager to resolve.
        val urlString = data.parameter.campaign ?: ""
        return linkManager.targetLocationForUrl(urlString, userManager = userManager)
    }

    private fun processMailboxPush(): SCNavigationLocationInformation {
        val baseUrl = backendConfiguration.meineSbkUrlForEnvironment()
        // The URL is formed by plain string concatenation, so the base URL and the mailbox path
        // must agree on slashes between them.
        val mailboxLink = baseUrl + urlManager.getMailboxUrl()
        val navLocation = SCNavigationLocation.WEB
        return SCNavigationLocationInformation(navLocation, mailboxLink)
    }

    /**
     * This builds the same WEB target as processMailboxPush, so initial and reminder mailbox
     * pushes open the same page.
     */
    private fun processMailboxReminderPush(): SCNavigationLocationInformation {
        val baseUrl = backendConfiguration.meineSbkUrlForEnvironment()
        val mailboxUrl = baseUrl + urlManager.getMailboxUrl()
        val navLocation = SCNavigationLocation.WEB
        return SCNavigationLocationInformation(navLocation, mailboxUrl)
    }

    override fun didHandlePushNotification(data: SCPushNotificationData): Boolean {
        SCLog.d(TAG, "didHandlePushNotification: $data")
        var didHandle = false

        val locationInformation = handlePushFor(data)
        if (locationInformation != null) {
            // A location that is already pending takes priority, and this push then counts as not
            // handled, so the method returns false.
            if (linkManager.pendingNavigationLocation != null) {
                SCLog.d(TAG, "didHandlePushNotification: any pending navigation location is already set")
            } else {
                SCLog.d(TAG, "didHandlePushNotification: set pending navigation location to ${locationInformation.location}")
                linkManager.pendingNavigationLocation = locationInformation
                didHandle = true
            }
        }
        return didHandle
    }

    override fun getNotificationData(data: Map<String, Any>): SCPushNotificationData? {
        SCLog.d(TAG, "getNotification: $data")
        var notification: SCPushNotificationData? = null

        // If the parser rejects the map, the method returns null and sends no tracking event.
        if (parser.canParseDataToPush(data)) {
            notification = parser.parseDataToPush(data, language, translator)

            val pushTrackingEvent = SCTrackingView.PushNotification.identifier
            // When either the notification or its feature is null, the event is tracked with an
            // empty label.
            val feature = notification?.feature?.name ?: ""
            trackingManager.trackEvent(pushTrackingEvent, feature)
        }

        return notification
    }
}
