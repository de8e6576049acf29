/*
 * Reports true when the universal link manager's pending navigation location is a registration,
 * activation or password-forget screen, and false otherwise.
 */
package de.solsavia.meinesbk.d.navigation

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager

/**
 * With no pending navigation location the value is null, which falls to else and yields false.
 */
fun SCUniversalLinkManager.shouldLogOut(): Boolean = when (pendingNavigationLocation?.location) {
    SCNavigationLocation.REGISTRATION,
    SCNavigationLocation.REGISTRATION_ACTIVATION,
    SCNavigationLocation.PASSWORD_FORGET,
    SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION,
        -> true
    else -> false
}
