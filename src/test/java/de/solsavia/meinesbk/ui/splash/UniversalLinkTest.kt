/*
 * Launches view intents for the app's web links into a logged-in session and checks where each one
 * lands. Pages of the logged-in area open their screen in place. A page of the logged-out area
 * first logs out, as the logout request in the backend log shows, and then opens in the offline
 * activity.
 */
package de.solsavia.meinesbk.ui.splash

import android.content.Intent
import android.net.Uri
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.screen
import de.solsavia.meinesbk.ui.online.webview.MailboxWebViewFragment
import de.solsavia.meinesbk.ui.passwordforget.PasswordForgetFragment
import de.solsavia.meinesbk.ui.setting.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UniversalLinkTest {

    /**
     * ACTION_VIEW with the URL as data is the form a browser or another app uses to open a link.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun linksOpenedWhileLoggedInReachTheirScreenAndALoggedOutPageLogsOutFirst() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        app.launch(link("https://localhost:8443/app/settings/"))
        assertTrue(app.screen() is SettingsFragment)

        // the app takes the link in lower case and with the closing slash
        app.launch(link("https://localhost:8443/Portal/Postfach"))
        assertTrue(app.screen() is MailboxWebViewFragment)

        // The password reset page belongs to the logged-out area.
        app.launch(link("https://localhost:8443/passwort-vergessen/"))
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /logout"))
        assertTrue(app.screen() is PasswordForgetFragment)
    }
}
