/*
 * Maps a page URL to the navigation tab it belongs to and decides whether the UI should switch
 * tabs. navigationTabFor matches the URL path against localized paths from the URL manager, and
 * shouldChangeTab compares the current tab with that result.
 */
package de.solsavia.meinesbk.shared.logic.navigation.tab

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.URL

public class SCNavigationTabManagerImpl(private val urlManager: SCLocalizedUrlManager) : SCNavigationTabManager {
    companion object {
        private const val TAG = "SCNavigationTabManagerImpl"
    }

    public override fun navigationTabFor(url: String): SCNavigationTab {
        // The blank page is answered as COMMON before the URL is parsed.
        if (url == "about:blank") {
            return SCNavigationTab.COMMON
        }
        val urlPath: String = URL(url).path()
        SCLog.d(TAG, "navigationTabFor: url: $urlPath")
        // Branches are substring matches tested in order, so a path containing both the mailbox
        // and profile paths yields MAILBOX. Two-factor pages map to COMMON and unmatched paths to
        // DEFAULT.
        val navigationTab: SCNavigationTab = when {
            urlPath.contains(urlManager.mailboxUrl) -> SCNavigationTab.MAILBOX
            urlPath.contains(urlManager.profileUrl) -> SCNavigationTab.PROFILE
            urlPath.contains(urlManager.uploadUrl) || urlPath.contains(urlManager.invoiceUploadUrl) -> SCNavigationTab.UPLOAD
            urlPath.contains(urlManager.get2FAAuthUrl()) || urlPath.contains(urlManager.get2FASetupUrl()) -> SCNavigationTab.COMMON
            else -> SCNavigationTab.DEFAULT
        }
        SCLog.d(TAG, "navigationTabFor: to: $navigationTab")
        return navigationTab
    }

    public override fun shouldChangeTab(tab: SCNavigationTab?, newTab: SCNavigationTab): Boolean {
        SCLog.d(TAG, "shouldChangeTab: current: $tab, new: $newTab")
        // A null current tab differs from any new tab. COMMON never triggers a switch.
        return tab != newTab && newTab != SCNavigationTab.COMMON
    }
}
