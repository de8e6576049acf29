/*
 * Fetches maintenance status through the request manager, decodes the JSON response, drops entries
 * that are inactive for this app's platform, localises them and caches the result for synchronous
 * lookups. Both getStatus overloads go through requestStatus. Passing a feature only narrows what
 * the callback receives; the cache always holds the full platform-filtered list. getCachedStatus
 * reads only what the last successful response stored. Request errors and decode failures both
 * give the callback an empty list and leave the cache unchanged.
 */
package de.solsavia.meinesbk.shared.logic.maintenance

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCAPIMaintenanceInfoList
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.network.maintenance.SCMaintenanceRequestManager

class SCMaintenanceManagerImpl(
    private val appManager: SCAppManager,
    private val requestManager: SCMaintenanceRequestManager,
) : SCMaintenanceManager {

    /**
     * Null until the first successful response, so getCachedStatus returns null for every feature
     * before then; each response replaces the list rather than merging into it.
     */
    private var lastResults: List<SCMaintenanceInfo>? = null

    override fun getCachedStatus(feature: SCMaintenanceFeature): SCMaintenanceInfo? {
        SCLog.d(TAG, "getCachedStatus")

        // Returns the first entry whose feature matches; any later entry for the same feature is
        // ignored.
        lastResults?.forEach {
            if (it.feature == feature) {
                SCLog.d(TAG, "getCachedStatus: detected maintenance for $feature")
                return it
            }
        }

        SCLog.d(TAG, "getCachedStatus: detected no maintenance for $feature")
        return null
    }

    override fun getStatus(callback: SCMaintenanceCallback, langCode: SCLanguageCode) {
        SCLog.d(TAG, "getStatus")
        // With no features given, the vararg arrives as an empty array, which handleResult treats
        // as "no filter" and passes every entry through.
        requestStatus(callback, langCode)
    }

    override fun getStatus(callback: SCMaintenanceCallback, langCode: SCLanguageCode, feature: SCMaintenanceFeature) {
        SCLog.d(TAG, "getStatusForFeature: $feature")
        requestStatus(callback, langCode, feature)
    }

    private fun requestStatus(callback: SCMaintenanceCallback, langCode: SCLanguageCode, vararg features: SCMaintenanceFeature?) {
        SCLog.d(TAG, "requestStatus")
        requestManager.requestMaintenanceUpdate(object : SCRequestCallback {
            override fun onResponse(response: String) {
                SCLog.d(TAG, "requestStatus#onResponse: \n$response")
                val apiList: SCAPIMaintenanceInfoList
                try {
                    apiList = SCJson.decodeFromString<SCAPIMaintenanceInfoList>(SCAPIMaintenanceInfoList.serializer(), response)
                } catch (e: Exception) {
                    // Routing a malformed body through onError means the callback sees an empty
                    // list, exactly as for a failed request.
                    onError(e)
                    return
                }
                val filtered = SCMaintenanceInfo.removePlatformInactiveMaintenance(apiList, appManager.platform)
                val info = SCMaintenanceInfo.maintenanceInfos(filtered, langCode)
                // The cache is written before the feature filter runs, so a later getCachedStatus
                // can still see features the current caller did not ask for.
                lastResults = info
                handleResult(callback, info, features)
            }

            override fun onError(throwable: Throwable) {
                SCLog.e(TAG, "requestStatus: onError: ", throwable)
                callback.onReceivedMaintenance(listOf())
            }

            override fun shouldLogError(throwable: Throwable): Boolean {
                return true
            }
        })
    }

    private fun handleResult(listener: SCMaintenanceCallback, infos: List<SCMaintenanceInfo>, filterFeature: Array<out SCMaintenanceFeature?>?) {
        SCLog.d(TAG, "handleResult:")
        val result = mutableListOf<SCMaintenanceInfo>()
        for (info in infos) {
            if (filterFeature.isNullOrEmpty()) {
                result.add(info) // no filters -> add all
            }
            else {
                // WholeApp entries pass any filter: asking for one feature returns that feature's
                // entries plus every WholeApp entry and drops all others.
                if (info.feature == SCMaintenanceFeature.WholeApp || filterFeature.contains(info.feature)) {
                    result.add(info); // check if feature is filtered for or if WholeApp is returned
                }
            }
        }
        listener.onReceivedMaintenance(result)
    }

    companion object {
        private const val TAG = "SCMaintenanceManagerImpl"
    }
}
