package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.user.SCUserData

/**
 * Renews the backend session of the logged-in user.
 */
interface SCKeepAliveRequestManager {
    fun renewSession(userData: SCUserData?, callback: SCKeepAliveCallback)
}
