/*
 * Serializable list of search results; an absent field decodes as empty.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPISearchResults(
    val searchResults: List<SCAPISearchResult> = emptyList(),
)
