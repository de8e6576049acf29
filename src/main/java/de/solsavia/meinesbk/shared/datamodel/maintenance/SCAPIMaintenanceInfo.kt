/*
 * Holds one maintenance record from JSON; only feature and both platform flags are required, and
 * the other fields default to null.
 */
package de.solsavia.meinesbk.shared.datamodel.maintenance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SCAPIMaintenanceInfo(
    val feature: Int,
    val isActiveAndroid: Boolean,
    val isActiveIos: Boolean,
    val messageDe: String? = null,
    val messageEn: String? = null,
    val id: Int? = null,
    val schedulerTaskId: Int? = null,
    @SerialName("dateCreated")
    val createdDate: String? = null,
    @SerialName("dateUpdated")
    val updatedDate: String? = null,
)
