package de.solsavia.meinesbk.utils

import de.solsavia.meinesbk.shared.datamodel.user.SCUserData

/**
 * Extension function to check if the given [SCUserData] has valid token information inside.
 *
 * @return True if the [SCUserData] has a token associated or false if not
 */
internal fun SCUserData.hasToken(): Boolean = serverSession.isNotBlank() && userSession.isNotBlank()
