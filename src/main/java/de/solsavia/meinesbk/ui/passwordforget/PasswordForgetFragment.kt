/*
 * Shows the forgotten-password page, built from the environment base URL plus the reset path, in a
 * login-aware web view, and tracks the view when created.
 */
package de.solsavia.meinesbk.ui.passwordforget

import android.os.Bundle
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.LoginAwareWebViewFragment

class PasswordForgetFragment : LoginAwareWebViewFragment() {
	companion object {}

	override fun getStartUrl(): String =
		backendConfiguration.meineSbkUrlForEnvironment() + urlManager.passwordForgetUrl

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Tracking is skipped when trackingManager() returns null.
		trackingManager()?.trackView(SCTrackingView.WebpagePaswordForget)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
