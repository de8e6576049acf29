package de.solsavia.meinesbk.shared.logic.navigation.tab

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab

/**
 * Maps a URL to the tab that shows it.
 */
interface SCNavigationTabManager {
    fun navigationTabFor(url: String): SCNavigationTab
    fun shouldChangeTab(tab: SCNavigationTab?, newTab: SCNavigationTab): Boolean
}
