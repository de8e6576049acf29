/*
 * Checks the running app version against version info fetched from the server, and runs data
 * migrations when the app starts. assertAppVersion requests the info, decodes it, picks the entry
 * for the current platform and reports exactly one outcome to the callback. performMigrations
 * reads the last stored version, runs each migration step that is newer than it, and then stores
 * the current version. Both methods get the installed version from app.version.
 */
package de.solsavia.meinesbk.shared.logic.appstart

import de.solsavia.meinesbk.shared.datamodel.appstart.SCAPIVersionInfo
import de.solsavia.meinesbk.shared.datamodel.appstart.SCVersionInfo
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.appstart.SCUpdateRequestManager
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCUpdateManagerImpl(
    private val requestManager: SCUpdateRequestManager,
    private val app: SCAppManager,
    private val store: SCSettingsStore,
    private val migrationManager: SCMigrationManager,
    private val osSystemVersionManager: SCOperationSystemVersionManager
) : SCUpdateManager {

    /**
     * The getter parses app.version again on every access, so the value always matches what the
     * app manager reports at that moment.
     */
    private val currentVersion get() = SCVersionInfo.parseVersion(app.version)

    override fun assertAppVersion(callback: SCUpdateCallback) {
        SCLog.d(tag = TAG, message = "assertAppVersion:")
        val requestHandler = object : SCRequestCallback {
            override fun shouldLogError(throwable: Throwable): Boolean = true

            // A failed request is reported as no update, so the caller goes on as if the app were
            // up to date.
            override fun onError(throwable: Throwable) {
                SCLog.e(TAG, "assertAppVersion#onError: could not request version info", throwable)
                callback.onNoUpdate()
            }

            override fun onResponse(response: String) {
                SCLog.d(tag = TAG, message = "assertAppVersion#onResponse: $response")
                val versionInfoDTO = try {
                    SCJson.decodeFromString<SCAPIVersionInfo>(
                        deserializer = SCAPIVersionInfo.serializer(),
                        json = response
                    )
                } catch (throwable: Exception) {
                    // Malformed JSON is handled like a failed request, and the early return skips
                    // all version checks.
                    SCLog.e(
                        tag = TAG,
                        message = "assertAppVersion#onResponse: error parsing response",
                        throwable = throwable
                    )
                    callback.onNoUpdate()
                    return
                }

                // The when has no else branch, so adding a platform value will not compile until a
                // branch is added here.
                val versionInfo = when (app.platform) {
                    SCPlatformInfo.iOS -> SCVersionInfo.iOSVersion(versionInfoDTO)
                    SCPlatformInfo.Android -> SCVersionInfo.androidVersion(versionInfoDTO)
                }

                // A required update takes precedence over an optional one. The OS check runs only
                // in this branch: if the device OS is too old, the caller gets
                // operationSystemNoLongerSupported instead of onUpdateRequired.
                if (versionInfo.isUpdateRequired(currentVersion)) {
                    if (versionInfo.isOSVersionNoLongerSupported(osSystemVersionManager, app.platformVersion)) {
                        SCLog.d(tag = TAG, message = "assertAppVersion#onResponse: OS Version no longer supported")
                        callback.operationSystemNoLongerSupported()
                    } else {
                        SCLog.d(tag = TAG, message = "assertAppVersion#onResponse: update required")
                        callback.onUpdateRequired()
                    }
                } else if (versionInfo.isUpdateOptional(currentVersion)) {
                    SCLog.d(tag = TAG, message = "assertAppVersion#onResponse: update optional")
                    callback.onUpdateOptional()
                } else {
                    SCLog.d(tag = TAG, message = "assertAppVersion#onResponse: no action required")
                    callback.onNoUpdate()
                }
            }
        }

        requestManager.requestVersionInfo(callback = requestHandler)
    }

    private fun getLastVersion(): Int {
        // -1 marks that no version has been stored yet. In that case the migration manager
        // supplies the version to start from.
        val intValue = store.getInt("SC_KEY_VERSION_INT", -1)
        return if (intValue == -1) {
            migrationManager.nativeLatestVersion
        } else {
            intValue
        }
    }

    private fun setNewVersion() {
        val version = currentVersion
        store.edit().put(version, "SC_KEY_VERSION_INT").apply()
    }

    override fun performMigrations() {
        SCLog.d(tag = TAG, message = "performMigrations:")
        val lastVersion = getLastVersion()
        // Runs before the numbered steps, so they see any state it prepares.
        migrationManager.handlePreviousMigrations(lastVersion)

        // Thresholds are the encoded version numbers of 4.0.0, 4.2.0 and 4.7.0
        if (lastVersion < 4000000) {
            migrationManager.updateV_4_0_0()
        }

        if (lastVersion < 4020000) {
            migrationManager.updateV_4_2_0()
        }

        if (lastVersion < 4070000) {
            migrationManager.updateV_4_7_0()
        }

        // Called last, so if any migration throws, the old version stays stored and the steps run
        // again on the next start.
        setNewVersion()
    }

    companion object {
        private const val TAG = "SCUpdateManagerImpl"
    }
}
