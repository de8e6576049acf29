package de.solsavia.meinesbk.shared.logic.appstart

/**
 * Compares the OS version of the device with the last one the backend still supports.
 */
interface SCOperationSystemVersionManager {
    fun isOSVersionSupported(osVersion: String, lastRequiredOSVersion: String): Boolean
}
