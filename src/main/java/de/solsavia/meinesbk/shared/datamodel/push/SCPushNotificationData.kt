/*
 * Serializable bundle pairing a push notification with an optional feature and its parameters.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.Serializable

@Serializable
data class SCPushNotificationData(
    val notification: SCPushNotification,
    val feature: SCPushFeature?,
    val parameter: SCPushNotificationParameters
)
