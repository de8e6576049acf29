/*
 * Serializable push notification content, where the image URI may be null.
 */
package de.solsavia.meinesbk.shared.datamodel.push

import kotlinx.serialization.Serializable

@Serializable
data class SCPushNotification(
    val title: String,
    val message: String,
    val imageUri: String?,
)
