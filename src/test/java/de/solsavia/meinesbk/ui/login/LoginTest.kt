/*
 * Drives the login screen through AppRunner and checks each outcome by the activity on top, the
 * texts shown and the request lines the backend logged. Every test starts the backend before the
 * app, because the request log is read from the object AppRunner.backend() returns. The tests
 * cover four cases: a login followed by a drawer logout, the error dialog for each kind of failed
 * login, the offer of fingerprint setup, and the risk warning whose cancel ends the session.
 */
package de.solsavia.meinesbk.ui.login

import android.Manifest
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.fingerprint.FingerprintSetupDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraSecureRiskDialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun loginOpensTheStartPageAndTheDrawerLogoutKeepsTheSavedNumber() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin()
        // atLogin() yields an app whose top screen is the offline activity, which holds the login
        // form.
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)

        // Ticking the remember option before login is what the final assertion relies on, after
        // the logout has returned to the form.
        app.click("Versichertennummer merken").login("B987654321", "Geheim#2024")
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /ogs-service/login"))

        app.click("Abmelden")
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /logout"))
        // After the logout the insurance field still holds the number typed before the login.
        assertEquals("B987654321", app.top!!.findViewById<EditText>(R.id.login_edit_insurance).text.toString())
    }

    @Test
    fun loginErrorsShowTheMatchingDialog() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin()

        // The empty insurance number is sent through the password field's Done action instead of a
        // button, so the keyboard path is tested. settle() then lets the error dialog appear.
        app.type("", "Geheim#2024").top!!.findViewById<EditText>(R.id.login_edit_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        app.settle()
        assertTrue(app.texts().toString(), app.texts().contains("Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später noch einmal."))

        // Each further attempt first closes the dialog that the previous attempt left open.
        app.closeDialogs().login("X1", "Geheim#2024")
        assertTrue(app.texts().toString(), app.texts().contains("Die Versichertennummer hat das falsche Format."))

        app.closeDialogs().login("B987654321", "Falsch123")
        assertTrue(app.texts().toString(), app.texts().contains("Versichertennummer oder Passwort ist falsch."))

        // With the backend stopped, the request fails at the connection, and the app reports
        // missing internet instead of wrong credentials.
        backend.stop()
        app.closeDialogs().login("B987654321", "Geheim#2024")
        assertTrue(app.texts().toString(), app.texts().contains("Keine Internetverbindung. Bitte prüfen Sie Ihre Verbindung."))
    }

    @Test
    fun biometricLoginIsOfferedAfterLogin() {
        AppRunner.backend()
        val context = RuntimeEnvironment.getApplication()
        // Every device condition for fingerprint use is set before the app starts: the permission,
        // detected hardware with one enrolled fingerprint, the system feature and a secure
        // keyguard.
        shadowOf(context).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowKeyguardManager>(context.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        assertEquals(FingerprintSetupDialogActivity::class.java, app.top?.javaClass)
    }

    @Test
    fun aClientAtRiskIsWarnedAfterLoginAndCancellingLogsOut() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("G555555555", "Risiko#2024")
        // This account gets the risk dialog right after login. Continue leads on into the online
        // screens.
        assertEquals(SelriraSecureRiskDialogActivity::class.java, app.top?.javaClass)
        assertEquals(OnlineActivity::class.java, app.click("Fortfahren").top?.javaClass)

        // A second login with the same account shows the dialog again, and this time it is
        // cancelled.
        app.click("Abmelden").closeDialogs().login("G555555555", "Risiko#2024")
        app.click(app.top!!.getString(R.string.common_cancel))
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
        // Two logout requests are expected: one from the drawer logout and one from cancelling the
        // risk dialog.
        assertEquals(2, backend.requests().count { it == "POST /logout" })
    }
}
