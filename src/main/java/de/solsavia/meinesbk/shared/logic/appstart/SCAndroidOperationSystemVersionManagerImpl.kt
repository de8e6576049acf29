/*
 * Decides whether an OS version string meets a minimum by comparing both as integers.
 */
package de.solsavia.meinesbk.shared.logic.appstart

/**
 * Injected interface getting different based on the OperatingSystem
 */
class SCAndroidOperationSystemVersionManagerImpl : SCOperationSystemVersionManager {
    override fun isOSVersionSupported(osVersion: String, lastRequiredOSVersion: String): Boolean {
        // A non-numeric version counts as supported, and a non-numeric minimum becomes
        // Int.MIN_VALUE; "29" against "26" gives true.
        return if (osVersion.toIntOrNull() == null) {
            true
        } else osVersion.toInt() >= (lastRequiredOSVersion.toIntOrNull() ?: Int.MIN_VALUE)
    }
}
