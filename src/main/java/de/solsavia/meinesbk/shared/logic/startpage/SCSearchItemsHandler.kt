package de.solsavia.meinesbk.shared.logic.startpage

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.startpage.SCSearchResult
import de.solsavia.meinesbk.shared.network.startpage.SCSearchItemsRequestManager

/**
 * Loads the search items from the backend, stores them and searches in them.
 */
interface SCSearchItemsHandler {
    fun loadAndStoreSearchResults(requestManager: SCSearchItemsRequestManager, callback: SCSearchItemsCallback)
    fun querySearch(query: String, lang: SCLanguageCode, callback: SCSearchCallback)
    fun readStoredSearchResults(lang: SCLanguageCode): List<SCSearchResult>
}
