/*
 * Drives the app's search the way a user does, through the AppRunner test harness under
 * Robolectric. The search helper opens the toolbar search only when another screen is in front,
 * then types the term into the SearchView and submits it. The test then checks the result texts,
 * the screen that a hit opens, the selected bottom tab and the requests that the mock backend
 * logged. The backend is set up before login.
 */
package de.solsavia.meinesbk.ui.search

import androidx.appcompat.widget.SearchView
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.office.OfficeFragment
import de.solsavia.meinesbk.ui.online.bottomNavigation
import de.solsavia.meinesbk.ui.online.find
import de.solsavia.meinesbk.ui.online.screen
import de.solsavia.meinesbk.ui.online.webview.MailboxWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** Taps search in the toolbar and sends the term. */
    private fun AppRunner.search(term: String): AppRunner {
        // The menu item is tapped only from another screen. When the search screen is already on
        // top, the next search types into the SearchView that is already shown.
        if (top !is SearchActivity) {
            shadowOf(top!!).clickMenuItem(R.id.action_search)
            settle()
        }
        (find { it is SearchView } as SearchView).setQuery(term, true)
        return settle()
    }

    @Test
    fun aTermFindsItsHitWhichOpensInTheAppAndAnUnknownTermFindsNothing() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        // A term with no match comes first, and the message quotes that term back.
        app.search("xyzzy")
        assertTrue(app.texts().toString(), app.texts().contains("Keine Treffer für „xyzzy“."))

        // A hit opens inside the app: the mailbox web screen, with the mailbox tab selected and
        // its portal page requested from the backend.
        app.search("Nachricht").click("Postfach")
        assertTrue(app.screen() is MailboxWebViewFragment)
        assertEquals(R.id.online_navigation_mailbox, app.bottomNavigation.selectedItemId)
        assertTrue(backend.requests().contains("GET /portal/postfach/"))

        app.search("Filiale").click("Geschäftsstellen")
        assertTrue(app.screen() is OfficeFragment)
    }
}
