package de.solsavia.meinesbk.shared.logic.privacy

import de.solsavia.meinesbk.shared.logic.common.Date
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.privacy.SCPrivacyRequestManager
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/*
 * Implementation of the [SCPrivacyManager].
 */
class SCPrivacyManagerImpl(
    private val store: SCSettingsStore,
    private val cache: SCPrivacyCache,
    private val backendConfiguration: SCBackendConfiguration,
    private val privacyRequestManager: SCPrivacyRequestManager
) : SCPrivacyManager {

    /**
     * Helper class to provide a more convenient way to use the same callbacks as lambda functions.
     */
    private class SimplePrivacyCallback(private val completion: (success: Boolean) -> Unit) : SCPrivacyCallback {

        /**
         * The same adapter serves both the validity check and the refresh, so "success" means
         * "cache valid" in one place and "refresh finished" in the other.
         */
        override fun onFinishedCaching(success: Boolean) {
            completion(success)
        }
    }

    override val onlinePrivacyUrl: String
        get() {
            // The address value is appended as-is to the environment's base URL, with no separator
            // added here.
            val result: String = backendConfiguration.sbkOrgUrlForEnvironment() + SCBackendAddress.ADDRESS_PRIVACY.value
            SCLog.d(TAG, "getOnlinePrivacyUrl: $result")
            return result
        }

    override val offlinePrivacyUrl: String
        get() {
            // This is whatever the cache reports; whether the file behind it exists is not checked
            // here.
            val result: String = cache.offlinePrivacyUrl
            SCLog.d(TAG, "getOfflinePrivacyUrl: $result")
            return result
        }

    override val onlineImprintUrl: String
        get() {
            val result: String = backendConfiguration.sbkOrgUrlForEnvironment() + SCBackendAddress.ADDRESS_IMPRINT.value
            SCLog.d(TAG, "getOnlineImprintUrl: $result")
            return result
        }

    override val offlineImprintUrl: String
        get() {
            val result: String = cache.offlineImprintUrl
            SCLog.d(TAG, "getOfflineImprintUrl: $result")
            return result
        }

    override val onlineHelpUrl: String
        get() {
            val result: String = backendConfiguration.sbkOrgUrlForEnvironment() + SCBackendAddress.ADDRESS_HELP.value
            SCLog.d(TAG, "getOnlineHelpUrl: $result")
            return result
        }

    override val offlineHelpUrl: String
        get() {
            val result: String = cache.offlineHelpUrl
            SCLog.d(TAG, "getOfflineHelpUrl: $result")
            return result
        }

    override val onlineAccessibilityStatementUrl: String
        get() {
            val result: String =
                backendConfiguration.sbkOrgUrlForEnvironment() + SCBackendAddress.ADDRESS_ACCESSIBILITY_STATEMENT.value
            SCLog.d(TAG, "getOnlineAccessibilityStatementUrl: $result")
            return result
        }

    override val offlineAccessibilityStatementUrl: String
        get() {
            val result: String = cache.offlineAccessibilityStatementUrl
            SCLog.d(TAG, "getOfflineAccessibilityStatementUrl: $result")
            return result
        }

    /**
     * Order: a timeout check first, then a file-by-file existence check, and a refresh only when
     * either fails and the device is online.
     */
    override fun cachePrivacyPages(isOnline: Boolean, callback: SCPrivacyCallback) {
        SCLog.d(TAG, "cachePrivacyPages:")
        // This one list drives both the existence check and the refresh, so both visit the URLs in
        // the same order.
        val urls = listOf(onlineHelpUrl, onlinePrivacyUrl, onlineImprintUrl, onlineAccessibilityStatementUrl)

        // Method to inform the caller about the cache update attempt
        val cacheCallback = SimplePrivacyCallback { success: Boolean ->
            SCLog.d(TAG, "cachePrivacyPages: refreshed cache with success $success")
            // Only a finished refresh stores the sync time. A still-valid cache reports success
            // without moving it, so the timeout keeps counting from the last refresh.
            if (success) {
                // Set this time only if caching of all files was successful
                setPrivacySyncTime()
            }
            callback.onFinishedCaching(success)
        }

        // Callback to check, if caching is necessary
        val checkCallback = SimplePrivacyCallback { cacheValid: Boolean ->
            if (cacheValid) {
                // Cached files are still present and valid
                SCLog.d(TAG, "cachePrivacyPages: existing cache is still valid")
                callback.onFinishedCaching(true)
            } else {
                // Invalid or no cache -> refresh
                SCLog.d(TAG, "cachePrivacyPages: need to refresh cache")
                // When offline, no request is made and the caller gets false even if some old
                // files remain.
                if(isOnline) {
                    // Server availability is handed to every per-URL cache call, and caching is
                    // attempted even when the server is unavailable.
                    privacyRequestManager.isServerAvailable { isServerAvailable: Boolean ->
                        cache(cacheCallback, urls, isServerAvailable)
                    }
                } else {
                    // No network, no cache -> fail
                    callback.onFinishedCaching(false)
                }
            }
        }
        // Start checking, if cache update is necessary
        shouldDoRefresh(checkCallback, urls)
    }

    /**
     * Initiate caching of html content for the given [urls] with the given [callback][SCPrivacyCallback].
     *
     * This will perform the necessary requests for a clean refresh of all data.
     */
    private fun cache(callback: SCPrivacyCallback, urls: List<String>, isServerAvailable: Boolean, index: Int = 0, success: Boolean = true) {
        // This is the same as index < urls.size. An empty list finishes at once with success.
        if (index <= urls.size - 1) {
            SCLog.d(TAG, "cache: url ${urls[index]}")
            // The next URL starts only from the previous URL's callback, so requests run one after
            // another. Every URL is attempted, and the overall success is false if any URL failed.
            cache.cache(urls[index], isServerAvailable, SimplePrivacyCallback { urlSuccess: Boolean -> cache(callback, urls, isServerAvailable, index + 1, success && urlSuccess) })
        } else {
            SCLog.d(TAG, "cache: finished")
            callback.onFinishedCaching(success)
        }
    }

    /**
     * Before the first successful sync this is -1, so now minus -1 exceeds one day and the cache
     * counts as timed out.
     */
    private val privacySyncTime: Long
        get() = store.getLong("SC_KEY_PRIVACY_SYNC_TIME", -1L)

    // The cache is timed out one day (in milliseconds) after the last successful sync
    override val isCacheTimedOut: Boolean
        get() = (Date.now() - privacySyncTime) > 86400000

    private fun setPrivacySyncTime() {
        store.edit()
            .put(Date.now(), "SC_KEY_PRIVACY_SYNC_TIME")
            .apply()
    }

    /**
     * Check, if all cached files are available. If all files are available, they will not be
     * reloaded. If not, caching will need to be initiated.
     */
    private fun assertCacheAvailable(callback: SCPrivacyCallback, urls: List<String>, index: Int = 0) {
        // The first missing file stops the walk and reports false. Later URLs are not checked.
        if (index <= urls.size - 1) {
            SCLog.d(TAG, "assertCacheAvailable: url ${urls[index]}")
            cache.assertCacheAvailable(urls[index], SimplePrivacyCallback { success: Boolean ->
                if (success) {
                    SCLog.d(TAG, "assertCacheAvailable: success for url ${urls[index]}")
                    assertCacheAvailable(callback, urls, index + 1)
                } else {
                    SCLog.d(TAG, "assertCacheAvailable: failed - breaking assertion")
                    callback.onFinishedCaching(false)
                }
            })
        } else {
            SCLog.d(TAG, "assertCacheAvailable: url finished")
            callback.onFinishedCaching(true)
        }
    }

    /**
     * Check, if a refresh is needed at all. If the cache timeout is irrelevant, a simple existence
     * check of the files is enough. If a refresh is required because of a timeout has occurred, the
     * passed [callback] will receive a failed result.
     */
    private fun shouldDoRefresh(callback: SCPrivacyCallback, urls: List<String>) {
        // The timeout is checked before the files, so files that are present but stale never count
        // as valid.
        if (isCacheTimedOut) {
            SCLog.d(TAG, "shouldDoRefresh: refresh required")
            callback.onFinishedCaching(false)
        } else {
            SCLog.d(TAG, "shouldDoRefresh: still valid")
            assertCacheAvailable(callback, urls)
        }
    }

    override var privacyAccepted: Boolean
        get() {
            // Defaults to false: privacy counts as not accepted until the setter has stored true.
            val result: Boolean = store.getBoolean("SC_KEY_PRIVACY_ACCEPTED", false)
            SCLog.d(TAG, "getPrivacyAccepted: $result")
            return result
        }
        set(accepted) {
            store.edit()
                .put(accepted, "SC_KEY_PRIVACY_ACCEPTED")
                .apply()
        }

    companion object {

        private const val TAG = "SCPrivacyManagerImpl"
    }
}
