/*
 * Drives the first-start consent flow through AppRunner and checks that declining both choices
 * stores false for tracking and crash reports and logs no tracking event.
 */
package de.solsavia.meinesbk.analytics

import android.preference.PreferenceManager
import android.widget.Button
import android.widget.CheckBox
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrackingConsentTest {

    /**
     * Tracking events are seen through log lines of the MatomoTracker tag that start with
     * tracked:.
     */
    private fun tracked() = ShadowLog.getLogsForTag("MatomoTracker").filter { it.msg.startsWith("tracked:") }

    /** First start: the consent screen with the tracking choice, then the crash report choice. */
    private fun consent(tracking: Boolean, crashReports: Boolean): AppRunner {
        AppRunner.backend()
        val app = AppRunner().launch()
        val box = app.top!!.findViewById<CheckBox>(R.id.data_privacy_cb_tracking)
        // performClick toggles the box, so it is clicked only when its state differs from the
        // wanted one.
        if (box.isChecked != tracking) box.performClick()
        // Clears the logs before accepting, so tracked() counts only what happens after consent.
        ShadowLog.clear()
        app.top!!.findViewById<Button>(R.id.privacy_confirmation_accept).performClick()
        app.settle()
        app.top!!.findViewById<Button>(if (crashReports) R.id.dialog_crashlytics_accept else R.id.dialog_crashlytics_decline).performClick()
        return app.settle()
    }

    @Test
    fun optOutOnTheConsentScreenStopsTrackingAndCrashReports() {
        val app = consent(tracking = false, crashReports = false)

        val prefs = PreferenceManager.getDefaultSharedPreferences(app.top)
        // Defaulting to true makes a missing key fail, so the check passes only when false was
        // stored.
        assertFalse(prefs.getBoolean("SC_KEY_TRACKING_ENABLED", true))
        assertFalse(prefs.getBoolean("SC_KEY_CRASHLYTICS_ENABLED", true))
        assertEquals(emptyList<Any>(), tracked())
    }
}
