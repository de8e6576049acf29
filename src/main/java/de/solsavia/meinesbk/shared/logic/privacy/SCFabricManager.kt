package de.solsavia.meinesbk.shared.logic.privacy

/**
 * Switches the crash reporting library on or off.
 */
interface SCFabricManager {
    fun setEnabled(enabled: Boolean)
}
