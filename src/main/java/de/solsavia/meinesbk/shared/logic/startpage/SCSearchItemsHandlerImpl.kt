package de.solsavia.meinesbk.shared.logic.startpage

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPISearchResults
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback
import de.solsavia.meinesbk.shared.network.startpage.SCSearchItemsRequestManager
import de.solsavia.meinesbk.shared.persistance.file.SCFileStore

/**
 * Implementation of the [SCSearchItemsHandler].
 *
 * Currently only one file exists wherein all search items of the APP are persisted which are
 * requested from the API.
 */
class SCSearchItemsHandlerImpl(private val store: SCFileStore) : SCSearchItemsHandler {

    /**
     * Filled on the first non-blank query for a language. Writing new results to the file
     * store clears this cache.
     */
    private var readSearchResults: List<SCSearchResult>? = null
    private var readSearchResultsLang: SCLanguageCode? = null

    companion object {
        private const val TAG = "SCSearchHandler"
    }

    /**
     * Tests if the given [json] string meets our expectations regarding
     * the JSON format.
     *
     * @param json the JSON string to test against
     *
     * @return `true` if the JSON format is as expected, `false` otherwise.
     */
    private fun isSearchResultValid(json: String): Boolean {
        // The JSON is decoded only to check its shape, and the result is thrown away. Any
        // exception counts as invalid.
        return try {
            SCJson.decodeFromString(SCAPISearchResults.serializer(), json)
            true
        } catch (e: Exception) {
            SCLog.e(TAG, "isSearchResultValid", e)
            false
        }
    }

    private fun writeAPISearchResult(json: String) {
        SCLog.d(TAG, "writeSearchResult: $json")
        val bytes = json.toByteArray()
        store.write("sc_search_items", "json", bytes)
        readSearchResults = null
        SCLog.d(TAG, "writeSearchResult: finished writing to file store")
    }

    override fun loadAndStoreSearchResults(
        requestManager: SCSearchItemsRequestManager,
        callback: SCSearchItemsCallback
    ) {
        requestManager.requestSearchResults(object : SCRequestCallback {
            override fun onResponse(response: String) {
                SCLog.d(TAG, "loadAndStoreSearchResults#onResponse")
                // An invalid response is not written, so the previous file stays as it was.
                if (!isSearchResultValid(response)) {
                    SCLog.d(TAG, "loadAndStoreSearchResults#onResponse: response is not a valid json!")
                    callback.onReceiveSearchItems(false)
                } else {
                    // The file is written before the callback runs, so the callback can already
                    // read the new data.
                    writeAPISearchResult(response)
                    callback.onReceiveSearchItems(true)
                }
            }

            override fun onError(throwable: Throwable) {
                SCLog.e(TAG, "loadAndStoreSearchResults#onError", throwable)
                callback.onReceiveSearchItems(false)
            }

            override fun shouldLogError(throwable: Throwable): Boolean {
                return true
            }
        })
    }


    override fun querySearch(query: String, lang: SCLanguageCode, callback: SCSearchCallback) {
        fun sortByPriority(unsorted: MutableList<SCSearchResult>): List<SCSearchResult> {
            // sortedByDescending is stable, so entries with the same priority keep their file
            // order.
            return unsorted.sortedByDescending { it.priority }
        }

        // The trimmed query is passed back to the callback, including the empty-result case for
        // blank input.
        val nonNullQuery = query.trim()
        if (nonNullQuery.isBlank()) {
            SCLog.d(TAG, "querySearch: query is blank")
            callback.onSearchResult(nonNullQuery, listOf())
            return
        }

        // 1st search for keywords
        val storedSearchResults = readSearchResults?.takeIf { readSearchResultsLang == lang }
            ?: readStoredSearchResults(lang).also { readSearchResults = it; readSearchResultsLang = lang }
        var final = mutableListOf<SCSearchResult>()
        // search for all the keywords
        storedSearchResults.forEach {
            // Case-insensitive substring match on the keyword text, so "krank" matches
            // "Krankengeld".
            if (it.keywords.contains(nonNullQuery, true)) {
                final.add(it)
            }
        }
        // sort the entries by priority
        final = sortByPriority(final).toMutableList()
        SCLog.d(TAG, "querySearch: sorted stored search results by priority")

        callback.onSearchResult(nonNullQuery, final)
    }

    /**
     * Reads the stored search results from file store.
     * If nothing was stored, we return an empty list.
     */
    override fun readStoredSearchResults(lang: SCLanguageCode): List<SCSearchResult> {
        SCLog.d(TAG, "readSearchResult:")
        val result: List<SCSearchResult>
        val bytes = store.read("sc_search_items", "json")
        if (bytes != null) {
            val json = String(bytes, 0, bytes.size, Charsets.UTF_8)
            SCLog.d(TAG, "readSearchResult: read stored search results")
            // No catch here. This file is only written after isSearchResultValid accepted the
            // content.
            val entries = SCJson.decodeFromString(SCAPISearchResults.serializer(), json)
            SCLog.d(TAG, "readSearchResult: parsed stored search results")
            val models = mutableListOf<SCSearchResult>()
            entries.searchResults.forEach {
                // The requested language is attached to every model built from the stored entries.
                models.add(SCSearchResult(lang, it))
            }
            result = models
        } else {
            SCLog.e(TAG, "readSearchResult: read no bytes from file store")
            result = listOf()
        }

        return result
    }
}
