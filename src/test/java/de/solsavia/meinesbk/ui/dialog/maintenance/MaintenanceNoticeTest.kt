/*
 * Checks the maintenance notice on the login screen, which the app learns about by polling the
 * backend. nextPoll moves the main looper past one polling interval and settles, so the poll's
 * request and its reply are both handled. An active entry for feature 3 opens
 * MaintenanceDialogActivity, which closes again once the backend has no maintenance. Entries for
 * feature 2, or inactive ones, leave the login screen in place.
 */
package de.solsavia.meinesbk.ui.dialog.maintenance

import android.os.Looper
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaintenanceNoticeTest {

    /** Lets the next maintenance poll (every 60 s) run and be answered. */
    private fun AppRunner.nextPoll() {
        // 61 seconds rather than 60, so the poll due at the 60-second mark has surely fired before
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        settle()
    }

    @Test
    fun loginMaintenanceWhileOnTheLoginScreenShowsTheNoticeUntilItEnds() {
        val backend = AppRunner.backend()
        val phone = AppRunner.atLogin()
        assertEquals(OfflineActivity::class.java, phone.top?.javaClass)

        backend.data().setMaintenance(3, true, "Anmeldung in Wartung", "Login under maintenance")
        phone.nextPoll()
        assertEquals(MaintenanceDialogActivity::class.java, phone.top?.javaClass)
        assertTrue(phone.texts().toString(), phone.texts().contains("Anmeldung in Wartung"))

        backend.data().clearMaintenance()
        // Allows up to three more polls and stops as soon as the dialog is gone.
        repeat(3) { if (phone.top is MaintenanceDialogActivity) phone.nextPoll() }
        assertEquals(OfflineActivity::class.java, phone.top?.javaClass)
    }

    @Test
    fun maintenanceOfAnotherFeatureOrInactiveOnAndroidIsNotShownOnTheLoginScreen() {
        val backend = AppRunner.backend()
        val phone = AppRunner.atLogin()
        backend.data().setMaintenance(2, true, "Geschäftsstellensuche in Wartung", "Office search under maintenance")
        backend.data().setMaintenance(1, false, "Wartung", "Maintenance")
        phone.nextPoll()

        assertEquals(OfflineActivity::class.java, phone.top?.javaClass)
    }
}
