/*
 * Checks three ways a logged-in session ends: confirming the question shown on back press, a
 * portal page refused after the backend ended every session, and the account deletion flow on the
 * portal. Each test checks the resulting screen or dialog. Where the app logs out itself, it also
 * checks for the logout request in the backend log.
 */
package de.solsavia.meinesbk.ui.online

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.WebEngine
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test
    fun backPressAsksToConfirmTheLogout() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        // Answering No keeps the online screen. Only Yes, on the second back press, leads offline
        // and sends the logout.
        app.back().click("Nein")
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)

        app.back()
        assertTrue(app.texts().toString(), app.texts().contains("Wollen Sie sich abmelden?"))
        app.click("Ja")
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /logout"))
    }

    @Test
    fun aPortalPageRejectingTheEndedSessionLogsOut() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        // Ending every backend session makes the next portal page request fail. The app reports
        // this in a dialog whose text starts with the expiry notice and ends with the code.
        backend.data().sessions.values.forEach { backend.data().endSession(it) }

        app.click("Postfach")
        assertEquals(DialogActivity::class.java, app.top?.javaClass)
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Ihre Sitzung ist abgelaufen.") && it.endsWith("Code 403 - session error") })
    }

    @Test
    fun confirmingTheAccountDeletionOnThePortalLogsOut() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024").tab(R.id.online_navigation_profile)

        app.tapLink("https://localhost:8443/portal/konto-loeschen/")
        // The deletion page offers a link that continues the deletion. Tapping it shows the
        // confirmation, whose button leads to login and sends the logout request.
        assertTrue(WebEngine.cache.values.any { it.contains("konto-loeschen/?weiter=http://healthfund.example/") })
        app.tapLink("https://localhost:8443/portal/konto-loeschen/?weiter=http://healthfund.example/")
        assertTrue(app.texts().toString(), app.texts().contains("Konto gelöscht"))
        app.click("Zur Anmeldung")
        assertEquals(OfflineActivity::class.java, app.closeDialogs().top?.javaClass)
        assertTrue(backend.requests().contains("POST /logout"))
    }
}
