/*
 * Receives the start page loaded by the request manager, or the error why loading failed.
 */
package de.solsavia.meinesbk.shared.logic.startpage

import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPage

interface SCStartPageCallback {
    fun onStartPageLoaded(startPage: SCAPIStartPage)
    fun onStartPageLoadFailed(throwable: Throwable)
}
