/*
 * Requests the search items from the backend; the response text goes to the callback.
 */
package de.solsavia.meinesbk.shared.network.startpage

import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

interface SCSearchItemsRequestManager {
    fun requestSearchResults(callback: SCRequestCallback)
}
