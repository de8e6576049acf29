/*
 * Holds the platform, versions, install date, network credentials, environment, client id and
 * client secret as read-only values behind SCAppManager, with no behaviour of its own.
 */
package de.solsavia.meinesbk.shared.logic.common

import de.solsavia.meinesbk.shared.datamodel.authentication.SCNetworkCredentials
import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo

/**
 * The suppression covers the eight-parameter constructor.
 */
@Suppress("LongParameterList")
internal class SCAppManagerImpl(
    override val platform: SCPlatformInfo,
    override val platformVersion: String,
    override val version: String,
    override val appInstallationDate: Long,
    override val networkCredentials: SCNetworkCredentials,
    override val environment: SCEnvironment,
    override val clientId: String,
    override val clientSecret: String,
) : SCAppManager
