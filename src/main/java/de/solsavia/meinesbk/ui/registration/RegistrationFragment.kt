package de.solsavia.meinesbk.ui.registration

import android.os.Bundle
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.LoginAwareWebViewFragment

/**
 * Registration for the portal in a web view. Reaching the login or the start page of the portal
 * leads back to the login screen.
 */
class RegistrationFragment : LoginAwareWebViewFragment() {
	companion object {}

	override fun getStartUrl(): String =
		backendConfiguration.meineSbkUrlForEnvironment() + urlManager.registrationUrl

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		trackingManager()?.trackView(SCTrackingView.Webpage)
	}
}
