package de.solsavia.meinesbk.shared.logic.startpage

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode

/**
 * Starts a search at once or after the user stopped typing.
 */
interface SCSearchHandler {
    fun query(query: String, lang: SCLanguageCode, itemsHandler: SCSearchItemsHandler, callback: SCSearchCallback)
    fun queryDelayed(query: String, lang: SCLanguageCode, itemsHandler: SCSearchItemsHandler, callback: SCSearchCallback)
}
