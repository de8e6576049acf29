package de.solsavia.meinesbk.ui.login

import android.Manifest
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.activation.ClassEntryFactory
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.logic.authentication.LoginBlockHandler
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.dialog.fingerprint.FingerprintSetupDialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** A new process on a phone: the login block that an earlier test's logout left in the LoginManager object is lifted. */
    @Before
    fun freshProcess() {
        val handler = LoginManager::class.java.getDeclaredField("loginBlockHandler").apply { isAccessible = true }.get(null)
        LoginBlockHandler::class.java.getDeclaredField("blocked").apply { isAccessible = true }.setBoolean(handler, false)
    }

    /** Consent given and tutorial dismissed, stored as the app stores them after its first start. */
    private fun startAtLogin(): AppRunner {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("SC_KEY_VERSION_INT", 4080000)
            .putBoolean("SC_KEY_PRIVACY_ACCEPTED", true)
            .putBoolean("SC_KEY_CRASHLYTICS_SET", true)
            .putBoolean("SC_KEY_DISPLAY_TUTORIAL", false)
            .commit()
        // The native AST core is present on a phone; here its Java stand-in plays it.
        ClassEntryFactory.loaded = true
        return AppRunner().launch()
    }

    private fun AppRunner.type(number: String, password: String): AppRunner {
        for ((id, text) in listOf(R.id.login_edit_insurance to number, R.id.login_edit_password to password)) {
            val field = top!!.findViewById<EditText>(id)
            field.requestFocus()
            field.setText(text)
        }
        return settle(quietMillis = 300)
    }

    private fun AppRunner.login(number: String, password: String): AppRunner {
        type(number, password).top!!.findViewById<View>(R.id.login_button_login).performClick()
        return settle(quietMillis = 5000)
    }

    private fun AppRunner.click(text: String): AppRunner {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(top!!.window.decorView)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        return settle()
    }

    /** Closes the dialogs on top, one after the other, and lets the blocked login time pass. */
    private fun AppRunner.closeDialogs(): AppRunner {
        repeat(4) {
            val dialog = top as? DialogActivity ?: return@repeat
            listOf(R.id.dialog_fragment_parent_positive, R.id.dialog_fragment_parent_cancel).map { dialog.findViewById<View>(it) }.first { it.isShown }.performClick()
            settle(quietMillis = 300)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        return settle(quietMillis = 300)
    }

    @Test
    fun loginOpensTheStartPageAndTheDrawerLogoutKeepsTheSavedNumber() {
        val backend = AppRunner.backend()
        val app = startAtLogin()
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)

        app.click("Versichertennummer merken").login("B987654321", "Geheim#2024")
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /ogs-service/login"))

        app.click("Abmelden")
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
        assertTrue(backend.requests().contains("POST /logout"))
        assertEquals("B987654321", app.top!!.findViewById<EditText>(R.id.login_edit_insurance).text.toString())
    }

    @Test
    fun loginErrorsShowTheMatchingDialog() {
        AppRunner.backend()
        val app = startAtLogin()

        app.type("", "Geheim#2024").top!!.findViewById<EditText>(R.id.login_edit_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        app.settle()
        assertTrue(app.texts().toString(), app.texts().contains("Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später noch einmal."))

        app.closeDialogs().login("X1", "Geheim#2024")
        assertTrue(app.texts().toString(), app.texts().contains("Die Versichertennummer hat das falsche Format."))

        app.closeDialogs().login("B987654321", "Falsch123")
        assertTrue(app.texts().toString(), app.texts().contains("Versichertennummer oder Passwort ist falsch."))
    }

    @Test
    fun biometricLoginIsOfferedAfterLogin() {
        AppRunner.backend()
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowKeyguardManager>(context.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        val app = startAtLogin().login("B987654321", "Geheim#2024")

        assertEquals(FingerprintSetupDialogActivity::class.java, app.top?.javaClass)
    }
}
