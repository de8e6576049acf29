/*
 * Walks the second-factor activation that follows login, through a chain of dialog activities,
 * against the mock backend and its AstApi state. Each test issues a code or skips that step and
 * logs in. It then either enters a code with the enterCode step, checks the dialog's local
 * validation, or orders a new code in a web view. At the end it checks which dialog activity is on
 * top, whether AstApi counts the user as activated, and which requests the backend logged. Every
 * path ends by tapping through to OnlineActivity, so a failed or skipped activation still lets the
 * user in.
 */
package de.solsavia.meinesbk.ui.selrira

import android.widget.EditText
import backend.AstApi
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.logic.ast.enterCode
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraActivationFailedDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraActivationSuccessDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraInitialActivationDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraRequestCodeWebViewDialogActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Activating the app as second factor after login, as a user does it.
 */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    @Test
    fun initialActivationWithTheIssuedCodeActivatesTheDevice() {
        // Created first, because the request assertions below read its log.
        val backend = AppRunner.backend()
        val code = AstApi.issueActivationCode("A123456789")
        val app = AppRunner.atLogin().login("A123456789", "Test1234!").enterCode(code)

        assertEquals(SelriraActivationSuccessDialogActivity::class.java, app.top?.javaClass)
        assertTrue(AstApi.isActivated("A123456789"))
        // The request log is passed as the failure message, so a missing call shows the whole log.
        assertTrue(backend.requests().toString(),
            backend.requests().containsAll(listOf("POST /ast/activation", "POST /ast/login", "POST /ogs-service/login-otp")))
        // OK closes the success dialog, and Weiter leaves the activation flow for the online area.
        assertEquals(OnlineActivity::class.java, app.click("OK").click("Weiter").top?.javaClass)
    }

    @Test
    fun theCodeIsCheckedInTheDialogAndAtTheServer() {
        val backend = AppRunner.backend()
        AstApi.issueActivationCode("A123456789")
        val app = AppRunner.atLogin().login("A123456789", "Test1234!").click("Freischaltcode eingeben")
        // An empty input and a six-character code are both rejected by the dialog itself.
        for ((typed, message) in listOf("" to "Bitte geben Sie den Freischaltcode ein.", "ABC123" to "Der Freischaltcode ist zu kurz.")) {
            app.top!!.findViewById<EditText>(R.id.dialog_activation_code_edit_code).setText(typed)
            assertTrue(app.texts().toString(), app.click("Freischalten").texts().contains(message))
        }
        // None of the invalid inputs reached the server.
        assertFalse(backend.requests().contains("POST /ast/activation"))

        // a wrong code fails; "new code" starts over, and the third wrong try uses the code up
        app.back().enterCode("ABCDEFGHJKLM")
        assertEquals(SelriraActivationFailedDialogActivity::class.java, app.top?.javaClass)
        assertTrue(app.texts().contains("Die Freischaltung hat nicht geklappt. Bitte prüfen Sie den Code und versuchen Sie es noch einmal."))
        // After a failure, ordering a new code leads back to the initial activation dialog, not to
        // the code-request web view.
        assertEquals(SelriraInitialActivationDialogActivity::class.java, app.click("Neuen Code anfordern").top?.javaClass)
        // These are the second and third wrong tries, and the message checked next differs from
        // the one after the first try.
        app.enterCode("ABCDEFGHJKLM").click("Neuen Code anfordern").enterCode("ABCDEFGHJKLM")
        assertTrue(app.texts().toString(), app.texts().contains("Zu viele falsche Versuche. Bitte fordern Sie einen neuen Freischaltcode an."))

        assertEquals(OnlineActivity::class.java, app.click("Abbrechen").click("Weiter").top?.javaClass)
        // Cancelling leaves the device unactivated.
        assertFalse(AstApi.isActivated("A123456789"))
    }

    @Test
    fun aNewCodeIsOrderedInTheWebView() {
        val backend = AppRunner.backend()
        // No code is issued in this test. Ordering one opens the web view that loads the portal's
        // code request page.
        val app = AppRunner.atLogin().login("A123456789", "Test1234!").click("Neuen Code anfordern")

        assertEquals(SelriraRequestCodeWebViewDialogActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().toString(), backend.requests().contains("GET /portal/zwei-faktor/code-anfordern/"))
        // Back closes the web view dialog before the user continues.
        assertEquals(OnlineActivity::class.java, app.back().click("Weiter").top?.javaClass)
    }
}
