/*
 * Drives fingerprint login end to end on a device prepared before each test. The setup grants the
 * biometric permission, reports fingerprint hardware with one enrolled finger and the fingerprint
 * feature, and makes the keyguard secure. loginWithFingerprintSetup logs in with a password,
 * accepts the offer to set up fingerprint login, lets the finger match and confirms the dialog.
 * One test checks what is stored and that a finger logs in again after logout; the other turns the
 * feature off in the settings.
 */
package de.solsavia.meinesbk.ui.biometric

import android.Manifest
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.preference.PreferenceManager
import androidx.appcompat.widget.SwitchCompat
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.FingerprintPrompt
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class FingerprintLoginTest {

    /**
     * Kept so the tests can make a finger match, with authenticationSucceeds, at the moment a
     * prompt is waiting.
     */
    private lateinit var sensor: ShadowFingerprintManager

    @Before
    fun phoneWithFingerprint() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        // Shadow.extract returns Robolectric's shadow of the platform FingerprintManager, through
        // which hardware and enrolled fingers are simulated.
        sensor = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowKeyguardManager>(context.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        // Installed here, before any test logs in.
        SoftwareKeyStore.install()
    }

    /** Logs in, sets up fingerprint login with a matching finger and confirms the success dialog. */
    private fun loginWithFingerprintSetup(): AppRunner {
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024").click("Einrichten")
        // The prompt must be on top before authenticationSucceeds, so the success is delivered to
        // this prompt.
        assertEquals(FingerprintPrompt::class.java, app.top?.javaClass)
        sensor.authenticationSucceeds()
        return app.settle().click("OK")
    }

    @Test
    fun fingerprintSetupStoresThePasswordEncryptedAndTheFingerLogsIn() {
        val backend = AppRunner.backend()
        val app = loginWithFingerprintSetup()
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
        val stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("ENCRYPTED_PASS_SHARED_PREF_KEY", null)
        // The stored value must be at least 32 hex characters rather than the typed password;
        // orEmpty makes a missing value fail the match instead of throwing.
        assertTrue(stored.orEmpty().matches(Regex("[0-9a-fA-F]{32,}")))

        // Logging out and sending the app to the background for one second brings the fingerprint
        // prompt back on return.
        app.click("Abmelden").background(Duration.ofSeconds(1))
        assertEquals(FingerprintPrompt::class.java, app.top?.javaClass)
        sensor.authenticationSucceeds()
        app.settle(quietMillis = 5000)
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
        // Two login POSTs: one from the typed password during setup, and one made after the finger
        // matched.
        assertEquals(2, backend.requests().count { it == "POST /ogs-service/login" })
    }

    @Test
    fun theSettingsSwitchTurnsFingerprintLoginOff() {
        AppRunner.backend()
        val app = loginWithFingerprintSetup().click("Einstellungen")
        val switch = app.top!!.findViewById<SwitchCompat>(R.id.setting_biometric_switch)
        assertTrue(switch.isChecked)

        // performClick toggles the switch, and settle lets the app handle the change before it is
        // checked.
        switch.performClick()
        app.settle()
        assertFalse(switch.isChecked)
        app.click("Abmelden").background(Duration.ofSeconds(1))
        // With fingerprint login off, returning after logout lands on the offline screen with no
        // prompt.
        assertEquals(OfflineActivity::class.java, app.top?.javaClass)
    }
}
