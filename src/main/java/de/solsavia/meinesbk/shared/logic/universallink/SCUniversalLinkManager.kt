package de.solsavia.meinesbk.shared.logic.universallink

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocationInformation
import de.solsavia.meinesbk.shared.logic.user.SCUserManager

/**
 * Turns URLs into navigation targets and leads the app step by step to a pending target.
 */
interface SCUniversalLinkManager {
    var pendingNavigationLocation: SCNavigationLocationInformation?

    fun nextLocationForPendingNavigationLocation(
        current: SCNavigationLocation,
        userManager: SCUserManager
    ): SCNavigationLocationInformation?

    fun targetLocationForUrl(url: String, userManager: SCUserManager): SCNavigationLocationInformation
}
