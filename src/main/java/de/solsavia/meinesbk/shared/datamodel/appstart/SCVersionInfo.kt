/*
 * Holds one platform's update policy and decides whether the running build must or may update.
 * Version strings are encoded to integers once, at construction, by parseVersion. The checks
 * compare them against a caller-supplied integer, which must use the same encoding. A required
 * update takes precedence, since isUpdateOptional returns false whenever isUpdateRequired is true.
 * OS support is delegated to SCOperationSystemVersionManager with the stored minimum OS string.
 */
package de.solsavia.meinesbk.shared.datamodel.appstart

import de.solsavia.meinesbk.shared.logic.appstart.SCOperationSystemVersionManager
import de.solsavia.meinesbk.shared.logic.common.SCLog

class SCVersionInfo (versionString: String, lastRequiredVersionString: String, private val lastRequiredOSVersionString: String, private val updateRequired: Boolean) {
    private val version = parseVersion(versionString)
    private val lastRequiredVersion = parseVersion(lastRequiredVersionString)

    fun isOSVersionNoLongerSupported(versionManager: SCOperationSystemVersionManager, currentVersion: String) : Boolean {
        return !versionManager.isOSVersionSupported(currentVersion, lastRequiredOSVersionString)
    }

    fun isUpdateOptional(currentVersion: Int) : Boolean {
        // Optional only when a newer version exists, the server flag is unset and the minimum
        // version is met.
        val isOptional = !isUpdateRequired(currentVersion) && (currentVersion < version && !this.updateRequired)
        SCLog.d(TAG, "isUpdateOptional: $isOptional for current version $currentVersion")
        return isOptional
    }

    fun isUpdateRequired(currentVersion: Int) : Boolean {
        // Required if a newer version exists and the server flag forces it, or if the build is
        // below the minimum whatever the flag; e.g. a minimum of "1.5.0" encodes to 1050000, so
        // current 1040000 is required.
        val isRequired = (currentVersion < version && this.updateRequired) || currentVersion < this.lastRequiredVersion
        SCLog.d(TAG, "isUpdateRequired: $isRequired for current version $currentVersion")
        return isRequired
    }

    override fun toString(): String {
        return "{'version':'$version', 'lastRequiredVersion':'$lastRequiredVersion', 'updateRequired':'$updateRequired'}"
    }

    companion object {
        private const val TAG = "SCVersionInfo"

        /**
         * Picks the Android fields of the response; iOSVersion below does the same with the iOS
         * fields.
         */
        fun androidVersion(apiVersionInfo: SCAPIVersionInfo): SCVersionInfo =
                SCVersionInfo(apiVersionInfo.androidVersionString, apiVersionInfo.androidLastRequiredVersionString, apiVersionInfo.androidLastRequiredOSVersionString, apiVersionInfo.androidUpdateRequired)

        fun iOSVersion(apiVersionInfo: SCAPIVersionInfo): SCVersionInfo =
                SCVersionInfo(apiVersionInfo.iosVersionString, apiVersionInfo.iosLastRequiredVersionString, apiVersionInfo.iosLastRequiredOSVersionString, apiVersionInfo.iosUpdateRequired)

        // Encodes "major.minor.patch" as a single comparable number (major * 1000000 + minor * 10000 + patch * 100).
        fun parseVersion(versionString: String): Int {
            var version: Int = 0
            // Trailing empty parts are dropped, a missing or non-numeric part adds nothing, and
            // parts after the third are ignored, so "3.2.1" gives 3020100.
            val versionParts = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            if (versionParts.isNotEmpty()) {
                versionParts[0].toIntOrNull()?.let {
                    version = it * 1000000
                }
            }
            if (versionParts.size >= 2) {
                versionParts[1].toIntOrNull()?.let {
                    version += it * 10000
                }
            }
            if (versionParts.size >= 3) {
                versionParts[2].toIntOrNull()?.let {
                    version += it * 100
                }
            }
            return version
        }
    }
}
