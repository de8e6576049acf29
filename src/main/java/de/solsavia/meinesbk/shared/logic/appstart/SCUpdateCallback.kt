package de.solsavia.meinesbk.shared.logic.appstart

/**
 * Result of the app version check; exactly one method is called per check.
 */
interface SCUpdateCallback {
    fun onNoUpdate()
    fun onUpdateOptional()
    fun onUpdateRequired()
    fun operationSystemNoLongerSupported()
}
