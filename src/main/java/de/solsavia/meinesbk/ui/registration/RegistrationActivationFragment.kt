package de.solsavia.meinesbk.ui.registration

import android.os.Bundle
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.LoginAwareWebViewFragment

/**
 * Activation of a new registration, opened from the link of the activation e-mail. Reaching the
 * login or the start page of the portal leads back to the login screen.
 */
class RegistrationActivationFragment : LoginAwareWebViewFragment() {
	companion object {
		private const val ARGS_KEY_URL = "ARGS_KEY_URL"
	}

	/**
	 * The link passed under ARGS_KEY_URL wins; without it the activation page of the portal is
	 * loaded.
	 */
	override fun getStartUrl(): String =
		arguments?.getString(ARGS_KEY_URL)
			?: (backendConfiguration.meineSbkUrlForEnvironment() + urlManager.registrationActivationUrl)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		trackingManager()?.trackView(SCTrackingView.Webpage)
	}
}
