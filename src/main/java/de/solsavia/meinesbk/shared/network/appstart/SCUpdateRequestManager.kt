/*
 * Requests the app version information; the response text goes to the callback.
 */
package de.solsavia.meinesbk.shared.network.appstart

import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

interface SCUpdateRequestManager {
    fun requestVersionInfo(callback: SCRequestCallback)
}
