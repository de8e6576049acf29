/*
 * Supplies the office list, either from a cached JSON file or from the request manager. getOffices
 * picks the source from connectivity, whether the file exists and the age of the sync timestamp
 * kept in the settings store. A successful response is decoded and written to the file, then the
 * timestamp is updated and the callback receives the list. Request, decode and store failures fall
 * back to the cached file of any age when it exists, and otherwise reach the callback's onError.
 */
package de.solsavia.meinesbk.shared.logic.office

import de.solsavia.meinesbk.shared.datamodel.error.NoConnectionException
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOfficeResult
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffices
import de.solsavia.meinesbk.shared.logic.common.Date
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.network.office.SCOfficeRequestManager
import de.solsavia.meinesbk.shared.persistance.file.SCFileStore
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

import io.ktor.utils.io.charsets.encodeToByteArray

import java.io.IOException

public class SCOfficeManagerImpl(
    private val requestManager: SCOfficeRequestManager,
    private val persistenceStore: SCSettingsStore,
    private val fileStore: SCFileStore
) : SCOfficeManager {

    companion object {
        private const val TAG = "SCOfficeManagerImpl"

        private const val FILE_NAME: String = "sc_cached_offices"
        private const val FILE_TYPE: String = "json"

        /**
         * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        private const val OFFICE_SYNC_MILLIS: Long = 24 * 60 * 60 * 1000
        /**
         * Settings key holding the time of the last successful store, read back in
         * shouldRequestOffices.
         */
        private const val OFFICE_NEW = "SC_OFFICE_SYNC_TIMESTAMP"
    }

    public override fun getOffices(isOnline: Boolean, callback: SCOfficeManager.SCOfficeCallback) {
        SCLog.d(TAG, "getOffices: isOnline $isOnline")

        // The first matching branch wins. A fresh cache is read even when online; a missing
        // file falls through to a request, or to a connection error when offline.
        when {
            // Example: if the last sync was 10 hours ago and the file exists, the cache is used
            // even when online. If it was 30 hours ago and the device is online, the else branch
            // requests.
            shouldRequestOffices().not() && canLoadOfficesFromFile() -> {
                // Cached
                loadOfficesFromFile(callback)
            }
            isOnline.not() && canLoadOfficesFromFile() -> {
                // Offline fallback
                loadOfficesFromFile(callback)
            }
            // Only the offline case without a file reports NoConnectionException. The else branch
            // therefore means online, with a stale timestamp or no file.
            isOnline.not() && canLoadOfficesFromFile().not() -> {
                callback.onError(NoConnectionException())
            }
            else -> {
                // Request
                requestOffices(callback)
            }
        }
    }

    // Internal

    private fun requestOffices(callback: SCOfficeManager.SCOfficeCallback) {
        SCLog.d(TAG, "requestOffices:")
        requestManager.requestOffices(object : SCRequestCallback {
            public override fun onResponse(response: String) {
                SCLog.d(TAG, "requestOffices#onResponse: $response")
                try {
                    // Only the inner searchOfficeResult is cached, which is the same SCAPIOffices
                    // shape that loadOfficesFromFile decodes.
                    val offices = SCJson.decodeFromString(SCAPIOfficeResult.serializer(), response)
                    storeOfficesInFile(offices.searchOfficeResult, callback)
                } catch (exception: Exception) {
                    // Decode and store exceptions take the same fallback as network errors, so an
                    // older cache can still answer.
                    onError(exception)
                }
            }

            public override fun onError(throwable: Throwable) {
                if (canLoadOfficesFromFile()) {
                    SCLog.d(TAG, "requestOffices#onError: can load from file", throwable)
                    // Offline fallback
                    loadOfficesFromFile(callback)
                } else {
                    SCLog.e(TAG, "requestOffices#onError: could not load offices", throwable)
                    callback.onError(throwable)
                }
            }

            public override fun shouldLogError(throwable: Throwable): Boolean {
                return true
            }
        })
    }

    private fun canLoadOfficesFromFile(): Boolean {
        SCLog.d(TAG, "canLoadOfficesFromFile:")
        // Checks existence only. A present but unreadable or malformed file surfaces later as
        // onError in loadOfficesFromFile.
        return fileStore.exists(FILE_NAME, FILE_TYPE)
    }

    private fun loadOfficesFromFile(callback: SCOfficeManager.SCOfficeCallback) {
        SCLog.d(TAG, "loadOfficesFromFile:")

        val bytes = fileStore.read(FILE_NAME, FILE_TYPE)
        if (bytes == null) {
            callback.onError(IOException("could not load cached offices"))
            return
        }

        val json = bytes.toString(Charsets.UTF_8)

        try {
            val response = SCJson.decodeFromString(SCAPIOffices.serializer(), json)
            callback.onReceivedOffices(response.offices)
        } catch (exception: Exception) {
            callback.onError(exception)
        }
    }

    private fun storeOfficesInFile(offices: SCAPIOffices, callback: SCOfficeManager.SCOfficeCallback) {
        SCLog.d(TAG, "storeOfficesInFile:")

        val json = SCJson.encodeToString(SCAPIOffices.serializer(), offices)
        // The JSON is encoded as UTF-8 to match the UTF-8 decoding used when reading the file.
        val bytes = Charsets.UTF_8.newEncoder().encodeToByteArray(json, 0, json.length)
        fileStore.write(FILE_NAME, FILE_TYPE, bytes)

        // Store sync time
        setOfficeSyncTime()
        callback.onReceivedOffices(offices.offices)
    }

    private fun getOfficeSyncTime(): Long {
        // A value of -1 means no sync has been stored yet.
        return persistenceStore.getLong(OFFICE_NEW, -1)
    }

    private fun setOfficeSyncTime() {
        persistenceStore.edit()
            .put(Date.now(), OFFICE_NEW)
            .apply()
    }

    private fun shouldRequestOffices(): Boolean {
        val lastSync = getOfficeSyncTime()
        if (lastSync == -1L) {
            return true
        }
        // The comparison is strictly greater-than, so a cache exactly 86,400,000 ms old still
        // counts as fresh.
        val shouldSync = (Date.now() - lastSync) > OFFICE_SYNC_MILLIS
        SCLog.d(TAG, "shouldRequestOffices: $shouldSync")

        return shouldSync
    }
}
