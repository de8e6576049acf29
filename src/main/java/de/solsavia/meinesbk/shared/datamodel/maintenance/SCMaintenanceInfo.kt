/*
 * Turns server maintenance records into localized entries: removePlatformInactiveMaintenance keeps
 * the records active on the given platform, and maintenanceInfos maps each record, in input order,
 * to an entry with a language-chosen message and a decoded feature.
 */
package de.solsavia.meinesbk.shared.datamodel.maintenance

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo

class SCMaintenanceInfo(
    featureId: Int,
    val message: String?,
) {
    /**
     * Decoded once at construction; unknown ids become SCMaintenanceFeature.None.
     */
    val feature = SCMaintenanceFeature.byInt(featureId)

    companion object {

        // Only messageDe or messageEn is kept, and the other text is dropped.
        fun maintenanceInfo(apiMaintenanceInfo: SCAPIMaintenanceInfo, language: SCLanguageCode) =
            SCMaintenanceInfo(
                featureId = apiMaintenanceInfo.feature,
                message = when (language) {
                    SCLanguageCode.DE -> apiMaintenanceInfo.messageDe
                    SCLanguageCode.EN -> apiMaintenanceInfo.messageEn
                },
            )

        fun maintenanceInfos(apiMaintenanceInfos: List<SCAPIMaintenanceInfo>, language: SCLanguageCode) = mutableListOf<SCMaintenanceInfo>().also { maintenanceInfos ->
            apiMaintenanceInfos.forEach { apiMaintenanceInfo ->
                maintenanceInfos.add(maintenanceInfo(apiMaintenanceInfo, language))
            }
        }

        // A null list or null maintenances yields an empty list.
        fun removePlatformInactiveMaintenance(apiMaintenanceInfoList: SCAPIMaintenanceInfoList?, platform: SCPlatformInfo) = mutableListOf<SCAPIMaintenanceInfo>().also { platformActiveMaintenance ->
            for (maintenanceInfo in apiMaintenanceInfoList?.maintenances ?: listOf()) {
                // Other platforms match neither branch, so nothing is added for them.
                when (platform) {
                    SCPlatformInfo.iOS -> if (maintenanceInfo.isActiveIos) platformActiveMaintenance.add(maintenanceInfo)
                    SCPlatformInfo.Android -> if (maintenanceInfo.isActiveAndroid) platformActiveMaintenance.add(maintenanceInfo)
                    else -> {}
                }
            }
        }
    }
}
