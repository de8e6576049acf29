/*
 * Builds the menu from the fixed online navigation, nests the received items under the logged-in
 * entry, appends the privacy items, and hands the list with a divider position to the adapter.
 */
package de.solsavia.meinesbk.navigation.android

import android.content.Context

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.utils.createOnlineNavigation
import de.solsavia.meinesbk.utils.createOnlinePrivacyNavigation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.navigation.NavigationAdapter

class NavigationItemCallback(private val context: Context, private val navigationAdapter: NavigationAdapter) {
    fun updateNavigation(navigation: List<SCNavigationItem>) {
        // An empty list is only logged. The menu is still rebuilt, leaving the logged-in entry
        // without children.
        if (navigation.isEmpty()) {
            SCLog.d(TAG, "onSuccess: no navigation content available")
        }

        SCLog.d(TAG, "onSuccess: got navigation")
        val newMenuItems = SCNavigationItem.createOnlineNavigation(context).toMutableList()
        // If no item's key equals the logged-in title, the received navigation is attached
        // nowhere.
        newMenuItems.firstOrNull { item -> item.key == context.getString(R.string.title_logged_in) }?.children = navigation.toMutableList()

        newMenuItems.addAll(SCNavigationItem.createOnlinePrivacyNavigation(context))

        // One past the position reported for the main page URI within the received navigation.
        val dividerPosition = SCNavigationItem.getVisibleItemPosition(navigation, context.getString(R.string.uri_main_page)) + 1

        navigationAdapter.setItemsIfChanged(newMenuItems, dividerPosition)
    }

    companion object {
        private const val TAG = "NavigationItemCallback"
    }
}
