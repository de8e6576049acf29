/*
 * Checks the logged-in portal web views. Each bottom tab loads its portal page, and portal links
 * select the matching tab. Foreign links pass through a leave-the-app dialog, a script call opens
 * a native form, and reselecting a tab reloads its start page. Assertions read the web view's last
 * loaded address through its shadow and page text from WebEngine.cache, and they call the app's
 * web view client directly.
 */
package de.solsavia.meinesbk.ui.online.webview

import android.webkit.HttpAuthHandler
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.WebEngine
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity
import de.solsavia.meinesbk.ui.forms.FormDetailFragment
import de.solsavia.meinesbk.ui.online.bottomNavigation
import de.solsavia.meinesbk.ui.online.screen
import de.solsavia.meinesbk.ui.online.tab
import de.solsavia.meinesbk.ui.online.tapLink
import de.solsavia.meinesbk.ui.online.web
import de.solsavia.meinesbk.webview.javascript.OgsJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalWebViewTest {

    private val portal = "https://localhost:8443"

    @Test
    fun theTabsShowTheUsersPortalPagesAndItsLinksFormsAndForeignPagesAreHandedOn() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        // Pairs each tab id with the portal path its web view must load, relative to the portal
        // base.
        for ((tab, path) in listOf(R.id.online_navigation_profile to "/portal/meine-daten/", R.id.online_navigation_upload to "/portal/dokumente-hochladen/", R.id.online_navigation_mailbox to "/portal/postfach/")) {
            app.tab(tab)
            assertEquals(portal + path, shadowOf(app.web()).lastLoadedUrl)
        }
        // the portal knew the session from the cookies: the page lists this user's mail
        assertTrue(WebEngine.cache[portal + "/portal/postfach/"]!!.contains("Erstattung Ihrer Rechnung"))
        // an outside host asking for credentials gets none of the app's
        var answer = ""
        // The handler records the user name passed to proceed, or "cancelled". The request names a
        // host other than the portal, and the client must cancel it.
        shadowOf(app.web()).webViewClient.onReceivedHttpAuthRequest(app.web(), object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answer = username }
            override fun cancel() { answer = "cancelled" }
        }, "survey.insurer.example", "portal")
        assertEquals("cancelled", answer)

        // A portal link to the profile page is taken over by the app, which shows the profile
        // fragment and selects its tab.
        app.tapLink("$portal/portal/meine-daten/")
        assertTrue(app.screen() is ProfileWebViewFragment)
        assertEquals(R.id.online_navigation_profile, app.bottomNavigation.selectedItemId)

        // An outside link first shows the leaving dialog. Only after OK is the address handed out,
        // as the single outside intent.
        app.tapLink("https://www.example.org/info/")
        assertEquals(AppLeavingDialogActivity::class.java, app.top?.javaClass)
        app.click("OK")
        assertEquals("https://www.example.org/info/", app.outside.single().dataString)

        (shadowOf(app.web()).getJavascriptInterface("AppNotifier") as OgsJavaScriptInterface).showNativeForm("kontakt")
        app.settle()
        assertTrue(app.screen() is FormDetailFragment)
        assertTrue(backend.requests().contains("POST /forms-service/get-form"))
    }

    @Test
    fun reselectingATabReturnsItsWebViewToTheTabsStartPage() {
        AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024").tab(R.id.online_navigation_upload)
        // Another page within the upload tab keeps the upload fragment. Selecting the same tab
        // again loads its start page.
        app.tapLink("$portal/portal/rechnung-hochladen/")
        assertTrue(app.screen() is UploadWebViewFragment)
        assertEquals("$portal/portal/rechnung-hochladen/", shadowOf(app.web()).lastLoadedUrl)

        app.tab(R.id.online_navigation_upload)
        assertEquals("$portal/portal/dokumente-hochladen/", shadowOf(app.web()).lastLoadedUrl)
    }
}
