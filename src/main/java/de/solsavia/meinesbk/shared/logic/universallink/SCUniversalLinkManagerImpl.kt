package de.solsavia.meinesbk.shared.logic.universallink

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocationInformation
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.navigation.tab.SCNavigationTabManager
import de.solsavia.meinesbk.shared.logic.navigation.tab.SCNavigationTabManagerImpl
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.URL

class SCUniversalLinkManagerImpl(
    private val urlManager: SCLocalizedUrlManager,
    private val urlChecker: SCUrlChecker,
    private val privacyManager: SCPrivacyManager
) : SCUniversalLinkManager {

    override var pendingNavigationLocation: SCNavigationLocationInformation? = null

    val tabManager: SCNavigationTabManager = SCNavigationTabManagerImpl(urlManager)

    companion object {
        private const val TAG = "SCUniversalLinkManagerImpl"
    }

    /**
     * Returns the next step towards the pending location, or null if none is pending. The checks
     * run in order: privacy, then stack setup, then offline targets, then login state. The pending
     * location is cleared only when it is handed out as the final destination, so it is delivered
     * once.
     */
    override fun nextLocationForPendingNavigationLocation(
        current: SCNavigationLocation,
        userManager: SCUserManager
    ): SCNavigationLocationInformation? {
        if (pendingNavigationLocation == null) {
            return null
        }

        // If we are already at the target location, we return the pending location and clear it
        if (current == pendingNavigationLocation?.location) {
            val result = pendingNavigationLocation
            pendingNavigationLocation = null
            return result
        }

        // If privacy policy is not confirmed yet, the privacy info screen would be displayed next
        if (!isDataPrivacyAccepted) {
            return SCNavigationLocationInformation(SCNavigationLocation.PRIVACY_INIT)
        }

        // If the stack is not initialized yet, the app has to load data after privacy is ok
        if (!isStackInitialized(current)) {
            return SCNavigationLocationInformation(SCNavigationLocation.LOGIN)
        }

        // If the target location is offline, we do not have the tab but the app login and main mask
        if (isTargetOffline(pendingNavigationLocation?.location)) {
            // If the offline main mask is displayed (not logged in) then we can display the pending navigation location
            return if (isOfflineMainDisplayed(userManager.isLoggedIn)) {
                // Cleared before returning so later calls return null.
                val result = pendingNavigationLocation
                pendingNavigationLocation = null
                result
            } else {
                // If we are logged in, we log out to reach the offline main mask
                SCNavigationLocationInformation(SCNavigationLocation.LOGOUT)
            }
        }

        // If we are already logged in, the app will display the tabs
        // So if we are on the web screen and the pending navigation location is the start page, we do nothing, since the user will now see the tab
        return if (userManager.isLoggedIn) {
            if (current == SCNavigationLocation.WEB && (pendingNavigationLocation?.location ?: null) == SCNavigationLocation.START_PAGE) {
                pendingNavigationLocation
            // If we are in start page and the next location is the web screen, the web screen will be displayed as sub stack over the tab, so we can return it
            } else if (current == SCNavigationLocation.START_PAGE && (pendingNavigationLocation?.location ?: null) == SCNavigationLocation.WEB) {
                // The pending location is not cleared here, so it is returned again on the next
                // call, where the "already at target" check clears it.
                pendingNavigationLocation
            } else {
                // A logged-in user first reaches MAIN, and the pending location stays set for a
                // later call.
                SCNavigationLocationInformation(SCNavigationLocation.MAIN)
            }
        } else {
            SCNavigationLocationInformation(SCNavigationLocation.LOGIN)
        }
    }

    override fun targetLocationForUrl(
        url: String,
        userManager: SCUserManager
    ): SCNavigationLocationInformation {

        var targetLocation: SCNavigationLocation
        // The tab is resolved from the raw URL before any branch blanks parsedUrl, so the result
        // keeps its tab.
        val targetTab = tabManager.navigationTabFor(url)

        // A var because some branches replace it with an empty URL, so the result then has empty
        // absolute string, path and params.
        var parsedUrl = URL(url)


        SCLog.d(
            TAG,
            "targetLocationForUrl: " +
                parsedUrl.absoluteString() +
                " \nScheme: " +
                parsedUrl.scheme() +
                " \nHost: " +
                parsedUrl.host() +
                " \nPath: " +
                parsedUrl.path() +
                " \nParam: " +
                parsedUrl.params()
        )

        // We check if link is external
        if (!urlChecker.isAppInternalUrl(url)) {
            targetLocation = SCNavigationLocation.EXTERNAL_LINK
            // links to start, login Page or main page
        } else if (parsedUrl.path() == urlManager.loginUrl) {
            if (userManager.isLoggedIn) {
                targetLocation = SCNavigationLocation.MAIN
                parsedUrl = URL("")
            } else {
                targetLocation = SCNavigationLocation.LOGIN
            }
        } else if (parsedUrl.path() == urlManager.startPageUrl || parsedUrl.absoluteString().contains(SCBackendAddress.ADDRESS_START.value)
        ) {
            targetLocation = if (userManager.isLoggedIn) {
                parsedUrl = URL("")
                SCNavigationLocation.START_PAGE
            } else {
                SCNavigationLocation.LOGIN
            }
        } else if (parsedUrl.path()== urlManager.get2FAAuthUrl()) {
            targetLocation = SCNavigationLocation.TWO_FACTOR_AUTHENTICATION_SETUP
        } else if (parsedUrl.path()== urlManager.get2FASetupUrl()) {
            targetLocation = SCNavigationLocation.TWO_FACTOR_AUTHENTICATION_SETUP
        } else if (parsedUrl.path()== urlManager.registrationUrl) {
            targetLocation = SCNavigationLocation.REGISTRATION
        } else if (parsedUrl.path()== urlManager.registrationActivationUrl) {
            targetLocation = SCNavigationLocation.REGISTRATION_ACTIVATION
        } else if (parsedUrl.path()== urlManager.passwordForgetUrl) {
            targetLocation = SCNavigationLocation.PASSWORD_FORGET
        } else if (parsedUrl.path()== urlManager.passwordForgetConfirmationUrl) {
            targetLocation = SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION
            // links to offline screens
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_OFFICE_SEARCH.value) {
            targetLocation = SCNavigationLocation.OFFICE
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_SERVICE_NUMBERS.value) {
            targetLocation = SCNavigationLocation.SERVICE_NUMBER
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_SETTINGS.value) {
            targetLocation = SCNavigationLocation.SETTINGS
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_HELP.value) {
            targetLocation = SCNavigationLocation.HELP
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_IMPRINT.value) {
            targetLocation = SCNavigationLocation.IMPRINT
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_DATA_POLICY.value) {
            targetLocation = SCNavigationLocation.PRIVACY
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_ACCESSIBILITY_STATEMENT.value) {
            targetLocation = SCNavigationLocation.ACCESSIBILITY_STATEMENT
        } else if (parsedUrl.path()== SCBackendAddress.ADDRESS_OFFLINE_FEEDBACK.value) {
            targetLocation = SCNavigationLocation.FEEDBACK
        } else {
            // In every other address we go to the WEB VIEW
            if (parsedUrl.isEmpty() && userManager.isLoggedIn) {
                targetLocation = SCNavigationLocation.WEB
                parsedUrl = URL("")
            } else if (parsedUrl.isEmpty() && !userManager.isLoggedIn) {
                // If no URL and not logged in we will go back to Login screen
                targetLocation = SCNavigationLocation.LOGIN
            } else {
                targetLocation = SCNavigationLocation.WEB
            }
        }

        SCLog.d(
            TAG,
            "targetLocationForUrl: " +
                targetLocation.name +
                " in Tab: " +
                targetTab.name
        )

        // Carries the URL parts after any blanking above, not the original input.
        return SCNavigationLocationInformation(
            targetLocation,
            parsedUrl.absoluteString(),
            parsedUrl.path(),
            parsedUrl.params(),
            targetTab
        )
    }

    private val isDataPrivacyAccepted: Boolean
        get() {
            return privacyManager.privacyAccepted
        }

    private fun isStackInitialized(
        target: SCNavigationLocation
    ): Boolean {
        // Only these three count as uninitialized. Any other location, including enum values added
        // later, counts as initialized.
        when (target) {
            SCNavigationLocation.SPLASH -> return false
            SCNavigationLocation.INTRO -> return false
            SCNavigationLocation.PRIVACY_INIT -> return false
            else -> return true
        }
    }

    /**
     * Only these five locations count as online. Every other location and null count as offline.
     */
    private fun isTargetOffline(
        target: SCNavigationLocation?
    ): Boolean {
        target?.let {
            when (target) {
                SCNavigationLocation.WEB -> return false
                SCNavigationLocation.MAIN -> return false
                SCNavigationLocation.START_PAGE -> return false
                SCNavigationLocation.TWO_FACTOR_AUTHENTICATION_SETUP -> return false
                SCNavigationLocation.LOGIN -> return false
                else -> return true
            }
        } ?: kotlin.run {
            return true
        }
    }

    /**
     * The offline main mask is shown exactly when the user is logged out.
     */
    private fun isOfflineMainDisplayed(isLoggedIn: Boolean): Boolean {
        return !isLoggedIn
    }
}
