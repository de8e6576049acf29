/*
 * Shows the password-reset confirmation page in a login-aware web view and tracks the view on
 * creation.
 */
package de.solsavia.meinesbk.ui.passwordforget

import android.os.Bundle
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.LoginAwareWebViewFragment

class PasswordConfirmFragment : LoginAwareWebViewFragment() {
	companion object {
		private const val ARGS_KEY_URL = "ARGS_KEY_URL"
	}

	/**
	 * Prefers a URL passed under ARGS_KEY_URL; without one, the invoked lambda builds the
	 * environment base URL plus the confirmation path.
	 */
	override fun getStartUrl(): String =
		arguments?.getString(ARGS_KEY_URL) ?: {
			backendConfiguration.meineSbkUrlForEnvironment() + urlManager.passwordForgetConfirmationUrl
		}()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		trackingManager()?.trackView(SCTrackingView.WebpagePaswordForgetConfirmation)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
