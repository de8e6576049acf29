/*
 * Told whether loading and storing the search items succeeded.
 */
package de.solsavia.meinesbk.shared.logic.startpage

interface SCSearchItemsCallback {
    fun onReceiveSearchItems(success: Boolean)
}
