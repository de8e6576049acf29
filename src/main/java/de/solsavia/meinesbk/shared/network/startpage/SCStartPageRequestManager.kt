/*
 * Requests the start page and reports the loaded page or the error.
 */
package de.solsavia.meinesbk.shared.network.startpage

import de.solsavia.meinesbk.shared.logic.startpage.SCStartPageCallback

interface SCStartPageRequestManager {
    fun requestStartPage(callback: SCStartPageCallback)
}
