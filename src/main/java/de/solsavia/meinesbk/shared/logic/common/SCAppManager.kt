package de.solsavia.meinesbk.shared.logic.common

import de.solsavia.meinesbk.shared.datamodel.authentication.SCNetworkCredentials
import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo

/**
 * App and platform values the shared code reads.
 */
interface SCAppManager {
    val platform: SCPlatformInfo
    val platformVersion: String
    val version: String
    /**
     * Time of the first installation in epoch milliseconds.
     */
    val appInstallationDate: Long
    val networkCredentials: SCNetworkCredentials
    val environment: SCEnvironment
    val clientId: String
    val clientSecret: String
}
