/*
 * Checks the start page after login. Its greeting, consultant and teaser texts come from the mock
 * backend. Its links open web screens inside the app with the matching bottom tab, and an external
 * link goes through the leave dialog before an intent is sent outside the app. A second test
 * removes the start page from the backend data so loading fails, checks the error text, restores
 * the data and retries.
 */
package de.solsavia.meinesbk.ui.startpage

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity
import de.solsavia.meinesbk.ui.online.bottomNavigation
import de.solsavia.meinesbk.ui.online.screen
import de.solsavia.meinesbk.ui.online.scrollTo
import de.solsavia.meinesbk.ui.online.tab
import de.solsavia.meinesbk.ui.online.webview.HomeWebViewFragment
import de.solsavia.meinesbk.ui.online.webview.UploadWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartPageTest {

    @Test
    fun theStartPageGreetsWithTheConsultantAndOpensItsLinksInTheAppOrAfterTheLeaveDialog() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Sehr geehrter Herr Mustermann", "Ihr Berater: Jonas Beratmann", "Gesund durchs Frühjahr")))

        // The teaser link opens in the home web view and loads its portal page.
        app.click("Mehr erfahren")
        assertTrue(app.screen() is HomeWebViewFragment)
        assertTrue(backend.requests().contains("GET /portal/bonusprogramm/"))

        // Each link is reached by returning to the home tab and scrolling the start page list to
        // the entry, because rows outside the laid-out area have no views to click.
        app.tab(R.id.online_navigation_home).scrollTo(R.id.startPageRecyclerView, "Dokumente hochladen").click("Dokumente hochladen")
        assertTrue(app.screen() is UploadWebViewFragment)
        // The upload link also switches the bottom navigation to the upload tab.
        assertEquals(R.id.online_navigation_upload, app.bottomNavigation.selectedItemId)

        app.tab(R.id.online_navigation_home).scrollTo(R.id.startPageRecyclerView, "Kurse in Ihrer Nähe").click("Kurse in Ihrer Nähe")
        assertEquals(AppLeavingDialogActivity::class.java, app.top?.javaClass)
        // Confirming hands the address to an outside app. outside collects the intents that left
        // the app, and exactly one is expected.
        app.click("OK")
        assertEquals("https://kurse.gesundheitspartner.example/suche/", app.outside.single().dataString)
    }

    @Test
    fun aStartPageTheServerFailsToDeliverShowsTheErrorViewAndRetryLoadsIt() {
        val backend = AppRunner.backend()
        // The content is kept so it can be put back before the retry.
        val content = backend.data().startPage
        backend.data().startPage = null
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        assertTrue(app.texts().toString(), app.texts().contains("Der Server antwortet nicht. Bitte versuchen Sie es später noch einmal."))

        backend.data().startPage = content
        // The retry loads again from the restored data.
        app.click("Erneut versuchen")
        assertTrue(app.texts().toString(), app.texts().contains("Sehr geehrter Herr Mustermann"))
    }
}
