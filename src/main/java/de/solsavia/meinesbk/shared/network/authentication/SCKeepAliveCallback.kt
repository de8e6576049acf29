/*
 * Told how a session renewal ended, with the code of its cause.
 */
package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode

interface SCKeepAliveCallback {
    fun renewEnded(cause: SCKeepAliveCode)
}
