package de.solsavia.meinesbk.d.navigation

import de.solsavia.meinesbk.utils.hasToken
import de.solsavia.meinesbk.shared.logic.user.SCUserManager

/**
 * Check if the given logged-in user has a token associated with them or not.
 *
 * @return True if the user has a token or false if there is no user or the user doesn't have a token
 */
internal fun SCUserManager.hasToken(): Boolean = userData?.hasToken() ?: false
