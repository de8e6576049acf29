package de.solsavia.meinesbk.shared.logic.navigation

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem

/**
 * Builds the navigation menu for the current user.
 */
interface SCNavigationItemTask {
    fun createNavigation(): List<SCNavigationItem>
}
