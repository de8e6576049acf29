package de.solsavia.meinesbk.utils

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse

/**
 * Extension function to check if the given [SCAPILoginResponse] has valid token information inside.
 *
 * @return True if the [SCAPILoginResponse] has a token associated or false if not
 */
internal fun SCAPILoginResponse.hasToken(): Boolean =
    serverSession.isNullOrBlank().not() && userSession.isNullOrBlank().not()
