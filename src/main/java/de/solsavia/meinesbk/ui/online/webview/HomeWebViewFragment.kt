/*
 * Sets up the home web view with the environment's start page, a default starting tab and a rule
 * for which pages may close.
 */
package de.solsavia.meinesbk.ui.online.webview

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab

class HomeWebViewFragment : OGSWebViewFragment() {
	private var navigationTab = SCNavigationTab.DEFAULT

	override fun canClose(requestUrl: String): Boolean {
		// Closing needs both a mailbox, profile or upload URL match and the base class's own
		// consent.
		var isClosedUrl = requestUrl.contains(urlManager.mailboxUrl)
			|| requestUrl.contains(urlManager.profileUrl)
			|| requestUrl.contains(urlManager.uploadUrl)

		if (isClosedUrl) {
			isClosedUrl = super.canClose(requestUrl)
		}

		return isClosedUrl
	}

	override val homeUrl: String
		get() = backendConfiguration.meineSbkUrlForEnvironment() + urlManager.startPageUrl

	override val startTab: SCNavigationTab
		get() = navigationTab

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
