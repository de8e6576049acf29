/*
 * Checks how the link manager turns a URL into a navigation location and tab, and how a stored
 * pending location is handed out. Both helpers go through the application's link manager and pass
 * its user manager, so calling onLogin on that user manager changes later answers. The first test
 * covers host and path rules with and without a logged-in user. The second covers the pending
 * location, before and after login.
 */
package de.solsavia.meinesbk.shared.logic.universallink

import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.EXTERNAL_LINK
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.LOGIN
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.LOGOUT
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.MAIN
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.OFFICE
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.SETTINGS
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.START_PAGE
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.TWO_FACTOR_AUTHENTICATION_SETUP
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation.WEB
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab.COMMON
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab.DEFAULT
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab.MAILBOX
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab.PROFILE
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab.UPLOAD
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SCUniversalLinkManagerImplTest {

    /**
     * A getter rather than a stored value, because Robolectric gives each test its own application
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication
    private val portal = "https://localhost:8443"

    /**
     * Reduces the result to a location-to-tab pair, so each case fits into one assertEquals.
     */
    private fun target(url: String) = app.linkManager.targetLocationForUrl(url, app.userManager).let { it.location to it.tab }

    /**
     * Gives null when the manager has nothing to hand out for the current location.
     */
    private fun next(current: SCNavigationLocation) = app.linkManager.nextLocationForPendingNavigationLocation(current, app.userManager)?.location

    @Test
    fun linksAreSortedByHostAndPathAndTheTabFollowsThePortalPath() {
        // A foreign host is an external link with the DEFAULT tab even though its path looks like
        // a portal path; on the portal host, the path picks the tab, and a query string such as
        // bereich=bank does not change it.
        assertEquals(EXTERNAL_LINK to DEFAULT, target("https://www.example.org/portal/"))
        assertEquals(WEB to MAILBOX, target("$portal/portal/postfach/"))
        assertEquals(WEB to PROFILE, target("$portal/portal/meine-daten/?bereich=bank"))
        assertEquals(WEB to UPLOAD, target("$portal/portal/rechnung-hochladen/"))
        assertEquals(TWO_FACTOR_AUTHENTICATION_SETUP to COMMON, target("$portal/portal/zwei-faktor/einrichten/"))
        assertEquals(OFFICE to DEFAULT, target("$portal/app/office-search/"))
        // Without a user, the portal start page resolves to LOGIN.
        assertEquals(LOGIN, target("$portal/portal/startseite/").first)

        // After onLogin, the same start page link resolves to START_PAGE, and the login path leads
        // to MAIN.
        app.userManager.onLogin(SCUserData(listOf(20), "B987654321", "s", "u", "p", false))
        assertEquals(START_PAGE, target("$portal/portal/startseite/").first)
        assertEquals(MAIN, target("$portal/login/").first)
    }

    @Test
    fun aPendingAppScreenLogsOutFirstWhenLoggedInAndIsHandedOutOnceWhenLoggedOut() {
        app.privacyManager.privacyAccepted = true
        val links = app.linkManager
        // While logged out, an app settings link is stored as pending; the privacy flag is set
        // just before this.
        links.pendingNavigationLocation = links.targetLocationForUrl("$portal/app/settings/", app.userManager)
        // From LOGIN the pending SETTINGS location is handed out once and the field is cleared.
        assertEquals(SETTINGS, next(LOGIN))
        assertNull(links.pendingNavigationLocation)

        app.userManager.onLogin(SCUserData(listOf(20), "B987654321", "s", "u", "p", false))
        links.pendingNavigationLocation = links.targetLocationForUrl("$portal/app/settings/", app.userManager)
        // While logged in, a pending app screen is answered with LOGOUT, not with the screen
        // itself.
        assertEquals(LOGOUT, next(START_PAGE))
        links.pendingNavigationLocation = links.targetLocationForUrl("$portal/portal/postfach/", app.userManager)
        // A pending portal page comes out as WEB from START_PAGE and again from WEB, and after
        // that the manager has nothing left.
        assertEquals(WEB, next(START_PAGE))
        assertEquals(WEB, next(WEB))
        assertNull(next(WEB))
    }
}
