/*
 * Checks the first-start consent flow. Accepting privacy leads to the crash report dialog, whose
 * answer is stored, and then to the introduction. answer() keeps pressing one button while the
 * given dialog stays on top. leave() backs out, so the next launch begins afresh and shows that
 * consent is not asked again.
 */
package de.solsavia.meinesbk.ui.privacyconfirmation

import android.widget.Button
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.CrashlyticsDialogActivity
import de.solsavia.meinesbk.ui.introduction.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {

    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication

    /** Leaves the app by Back, so that the next launch starts it afresh. */
    private fun AppRunner.leave() = repeat(5) { if (top != null) back() }

    /** Presses the button on the dialog as long as that dialog is on top. */
    private fun AppRunner.answer(dialog: Class<*>, button: Int) {
        // Loops until another activity, or none, is on top, so it returns at once if the dialog
        // never appears.
        while (top?.javaClass == dialog) {
            top!!.findViewById<Button>(button).performClick()
            settle()
        }
    }

    @Test
    fun acceptingStoresTheConsentAndIsNotAskedAgain() {
        AppRunner.backend()
        val phone = AppRunner().launch()
        phone.top!!.findViewById<Button>(R.id.privacy_confirmation_accept).performClick()
        phone.settle()
        assertEquals(CrashlyticsDialogActivity::class.java, phone.top?.javaClass)
        // Declining still counts as an answer: isSet() becomes true while isEnabled() stays false.
        phone.answer(CrashlyticsDialogActivity::class.java, R.id.dialog_crashlytics_decline)

        assertEquals(IntroActivity::class.java, phone.top?.javaClass)
        assertTrue(app.privacyManager.privacyAccepted)
        assertTrue(app.crashlyticsManager.isSet())
        assertFalse(app.crashlyticsManager.isEnabled())

        phone.leave()
        // With consent stored, a fresh launch skips the consent screen and opens the introduction.
        assertEquals(IntroActivity::class.java, AppRunner().launch().top?.javaClass)
    }

    @Test
    fun acceptingCrashReportsEnablesThem() {
        AppRunner.backend()
        val phone = AppRunner().launch()
        phone.top!!.findViewById<Button>(R.id.privacy_confirmation_accept).performClick()
        phone.settle()
        // Accepting in the dialog is the only step between privacy consent and crash reports being
        // enabled.
        phone.answer(CrashlyticsDialogActivity::class.java, R.id.dialog_crashlytics_accept)

        assertTrue(app.crashlyticsManager.isEnabled())
    }
}
