/*
 * Moves persisted settings and files from older app versions to the current key scheme.
 * handlePreviousMigrations runs the 2.3.0 and then the 2.9.0 step for a last-sent version below
 * each threshold; the 4.0.0, 4.2.0 and 4.7.0 steps are called through SCMigrationManager. Most
 * steps read an old key, write its value under an SC_KEY_ name and remove the old key in
 * store.edit() ... apply() chains. The 4.0.0 step also moves per-user values into
 * SharedPreferences files named by hashGenerator and rekeys fingerprint flags from hashed to plain
 * binding ids.
 */
package de.solsavia.meinesbk.shared.logic.appstart

import android.content.Context
import de.solsavia.meinesbk.shared.logic.common.SCHashGenerator
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.file.SCFileStore
import de.solsavia.meinesbk.shared.persistance.settings.SCAndroidSettingsStore
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCAndroidMigrationManagerImpl(
    private val context: Context,
    private val store: SCSettingsStore,
    private val fileStore: SCFileStore,
    private val hashGenerator: SCHashGenerator
) :
    SCMigrationManager {

    /**
     * Returns 0 when the key is absent, which is also the case after updateV_4_0_0 has removed it.
     */
    override fun getNativeLatestVersion(): Int {
        return store.getInt("de.solsavia.meinesbk.KEY_LAST_VERSION_INT", 0)
    }

    override fun handlePreviousMigrations(lastSentVersion: Int) {
        // Handle all previous migration steps
        SCLog.d(TAG, "checking updates for version $lastSentVersion")
        // Thresholds follow the commented versions as major * 1000000 + minor * 10000, so 2.3.0 is
        // 2030000; a last version of 2050000 skips this step but still runs 2.9.0, and 0 runs
        // both.
        if (lastSentVersion < 2030000) { // 2.3.0
            updateV_2_3_0()
        }

        if (lastSentVersion < 2090000) { // 2.9.0
            updateV_2_9_0()
        }
    }

    private fun deleteFile(fileName: String) {
        fileStore.delete(fileName, "")
    }

    private fun updateV_2_3_0() {
        store.edit()
                .remove("de.solsavia.meinesbk.USER_DATA_INSURANCE_NUMBER")
                .remove("de.solsavia.meinesbk.USER_DATA_BIRTHDAY")
                .remove("de.solsavia.meinesbk.USER_AGENT_OFFICE")
                .remove("de.solsavia.meinesbk.SYNC_TIMESTAMP_CUSTOMER")
                .apply()

        // clean up old version
        deleteFile("customerAgent.json")
        deleteFile("customer_agent_image")

        SCLog.d(TAG, "finished update to v2.3.0")
    }

    private fun updateV_2_9_0() {
        // Removes a different key from the integer one read in getNativeLatestVersion.
        store.edit().remove("de.solsavia.meinesbk.shared.helper.KEY_LAST_VERSION").apply()
        SCLog.d(TAG, "finished update to v2.9.0")
    }

    override fun updateV_4_2_0() {
    }

    override fun updateV_4_0_0() {
        store.edit().remove("de.solsavia.meinesbk.KEY_LAST_VERSION_INT").apply()

        // Every old value is read before the edit that removes it, since the removal would lose
        // it; absent keys give 0, null, -1 and "true".
        val oldStartCount = store.getInt("de.solsavia.meinesbk.APP_START_COUNT", 0)
        val oldLastAppStart = store.getString("de.solsavia.meinesbk.LAST_APP_START", null)
        val oldLaterRatingDate = store.getLong("de.solsavia.meinesbk.LATER_RATING_DATE", -1L)
        val oldShowRating = store.getString("de.solsavia.meinesbk.SHOW_RATING", "true")
        // put takes the value first and the key second; the show-rating flag was a string, so only
        // exactly "true" becomes true, and "false" or "yes" become false.
        store
            .edit()
            .remove("de.solsavia.meinesbk.APP_START_COUNT")
            .remove("de.solsavia.meinesbk.LAST_APP_START")
            .remove("de.solsavia.meinesbk.LATER_RATING_DATE")
            .remove("de.solsavia.meinesbk.SHOW_RATING")
            .put(oldStartCount, "SC_KEY_APP_START_COUNT")
            .put(oldShowRating == "true", "SC_KEY_SHOW_RATING")
            .put(oldLastAppStart, "SC_KEY_LAST_APP_START")
            .put(oldLaterRatingDate, "SC_KEY_DATE_RATE_LATER")
            .apply()

        deleteFile("offices.json")
        store
            .edit()
            .remove("de.solsavia.meinesbk.SYNC_TIMESTAMP_OFFICE")
            .apply()

        // Both crash reporting flags default to false when absent.
        val oldCrashlyticsEnabled =
            store.getBoolean("de.solsavia.meinesbk.helper.KEY_CRASHLYTICS_ENABLED", false)
        val oldCrashlyticsSet =
            store.getBoolean("de.solsavia.meinesbk.helper.KEY_CRASHLYTICS_SET", false)
        store
            .edit()
            .remove("de.solsavia.meinesbk.helper.KEY_CRASHLYTICS_ENABLED")
            .remove("de.solsavia.meinesbk.helper.KEY_CRASHLYTICS_SET")
            .put(oldCrashlyticsSet, "SC_KEY_CRASHLYTICS_SET")
            .put(oldCrashlyticsEnabled, "SC_KEY_CRASHLYTICS_ENABLED")
            .apply()

        // The value is inverted, opt-out true becoming tracking enabled false, so a missing key is
        // skipped rather than read as false and written as tracking enabled.
        if (store.contains("de.solsavia.meinesbk.TRACKING_OPT_OUT")) {
            val oldTrackingOptOut =
                store.getBoolean(
                    "de.solsavia.meinesbk.TRACKING_OPT_OUT",
                    false,
                )
            store
                .edit()
                .remove("de.solsavia.meinesbk.TRACKING_OPT_OUT")
                .put(!oldTrackingOptOut, "SC_KEY_TRACKING_ENABLED")
                .apply()
        }

        val oldPrivacyAccepted =
            store.getBoolean(
                "de.solsavia.meinesbk.DATA_PRIVACY_ACCEPTED",
                false,
            )
        store
            .edit()
            .remove("de.solsavia.meinesbk.DATA_PRIVACY_ACCEPTED")
            .put(oldPrivacyAccepted, "SC_KEY_PRIVACY_ACCEPTED")
            .apply()

        // The default of true keeps the tutorial shown for users who never had the key.
        val oldShowTutorial =
            store.getBoolean(
                "de.solsavia.meinesbk.SHOW_TUTORIAL",
                true,
            )
        store
            .edit()
            .remove("de.solsavia.meinesbk.SHOW_TUTORIAL")
            .put(oldShowTutorial, "SC_KEY_DISPLAY_TUTORIAL")
            .apply()

        // Per-user keys look like "<bindingId>_" plus a settings constant; each matching key is
        // moved to that user's own preferences file or just dropped.
        store.getAll()?.let { all ->
            for ((key) in all.entries) {
                val castedKey = key as String

                // migrate both hashed user specific autoLogoutInterval preferences
                if (castedKey.contains("_de.solsavia.meinesbk.view.settings.model.KEY_AUTO_LOGOUT_TIME")) {
                    // The suffix starts with "_", so "abc_de.solsavia...KEY_AUTO_LOGOUT_TIME"
                    // yields the binding id "abc".
                    val oldBindingId =
                        castedKey.substringBefore("_de.solsavia.meinesbk.view.settings.model.KEY_AUTO_LOGOUT_TIME")
                    // The old Long is turned from milliseconds into whole minutes: 300000 / 60 /
                    // 1000 = 5; any non-Long value gives null and is not carried over.
                    val updatedSetting =
                        (all[key] as? Long)?.div(60)?.div(1000)?.toInt()
                    if (updatedSetting != null) {
                        val hashedUserName = hashGenerator.getHashedUsername(oldBindingId)
                        val sharedPreferences =
                            context.getSharedPreferences(hashedUserName, 0)
                        val txManager =
                            SCAndroidSettingsStore(sharedPreferences)
                        txManager
                            .edit()
                            .put(updatedSetting, "SC_KEY_AUTO_LOGOUT_INTERVAL")
                            .apply()
                    }

                    // The old key is removed whether or not a value could be migrated.
                    store.edit().remove(castedKey).apply()
                }

                // migrate both hashed user specific autoLogoutInterval warning setting
                if (castedKey.contains("_de.solsavia.meinesbk.view.settings.model.KEY_IS_WARNING_SHOWN")) {
                    val oldBindingId =
                        castedKey.substringBefore("_de.solsavia.meinesbk.view.settings.model.KEY_IS_WARNING_SHOWN")
                    // Only a stored Boolean is carried over.
                    val updatedSetting = all[key] as? Boolean
                    if (updatedSetting != null) {
                        val hashedUserName = hashGenerator.getHashedUsername(oldBindingId)
                        val sharedPreferences =
                            context.getSharedPreferences(hashedUserName, 0)
                        val txManager =
                            SCAndroidSettingsStore(sharedPreferences)
                        txManager
                            .edit()
                            .put(updatedSetting, "SC_KEY_AUTO_LOGOUT_WARNING")
                            .apply()
                    }
                    store.edit().remove(castedKey).apply()
                }

                // Per-user insurance numbers are dropped without migration.
                if (castedKey.contains("_de.solsavia.meinesbk.view.settings.model.KEY_INSURANCE_NUMBER")) {
                    store.edit().remove(castedKey).apply()
                }
            }
        }

        // For each known binding the fingerprint flag moves from the key built from its hashed
        // name to one with the plain binding; a missing old key writes false under the new key.
        val hashedList = store.getStringSet("KEY_ALL_HASHED_USERS")?.toList() ?: emptyList()
        for (binding in hashedList) {
            val oldKey =
                "KEY_FINGERPRINT_USER_${hashGenerator.getHashedUsername(binding)}"
            val updated = store.getBoolean(oldKey, false)
            val newKey = "KEY_FINGERPRINT_USER_$binding"
            store
                .edit()
                .put(updated, newKey)
                .remove(oldKey)
                .apply()
        }

        // clean up unused storage
        store
            .edit()
            .remove("de.solsavia.meinesbk.view.settings.model.KEY_LAST_INSURANCE_NUMBER")
            .remove("de.solsavia.meinesbk.view.settings.model.KEY_TIMESTAMP")
            .apply()

        SCLog.d(TAG, "finished update to v4.0.0")
    }

    /**
     * The permission keys are dropped without their values being carried over.
     */
    override fun updateV_4_7_0() {
        store.edit()
            .remove("de.solsavia.meinesbk.STORAGE_PERMISSION_ENABLED")
            .remove("de.solsavia.meinesbk.LOCALE_PERMISSION_ENABLED")
            .remove("de.solsavia.meinesbk.STORAGE_PERMISSION_SHOW_AGAIN")
            .remove("de.solsavia.meinesbk.LOCALE_PERMISSION_SHOW_AGAIN")
            .apply()
    }

    companion object {
        private const val TAG = "SCAndroidMigrationManagerImpl"
    }
}
