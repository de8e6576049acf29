/*
 * Checks the session keep-alive under Robolectric: after login, advancing the main looper's fake
 * clock by fourteen minutes must send one more keep-alive POST, and a renewal the server refuses
 * or cannot answer must end with the inactivity logout notice.
 */
package de.solsavia.meinesbk.logic.authentication.keepalive

import android.os.Looper
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.ui.online.OnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {

    private val automaticLogout = "Sie wurden wegen Inaktivität abgemeldet."

    /**
     * idleFor runs every main-looper task due within fourteen minutes of fake time; settle then
     * lets the resulting request and its response handling finish.
     */
    private fun AppRunner.fourteenMinutesLater(): AppRunner {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        return settle()
    }

    @Test
    fun theSessionIsRenewedEveryFourteenMinutesAndARefusedRenewalLogsOut() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")
        val renewals = { backend.requests().count { it == "POST /ogs-service/keep-alive" } }
        // One keep-alive is already sent at login, before any time passes.
        assertEquals(1, renewals())

        app.fourteenMinutesLater()
        assertEquals(2, renewals())
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)

        // Blocking the user on the backend makes the next renewal fail, which logs the user out.
        backend.data().user("B987654321").blocked = true
        app.fourteenMinutesLater()
        assertTrue(app.texts().toString(), app.texts().contains(automaticLogout))
    }

    @Test
    fun aRenewalWithoutConnectionLogsOut() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        // With the backend stopped, the next renewal cannot connect and the app logs out the same
        // way.
        backend.stop()
        app.fourteenMinutesLater()
        assertTrue(app.texts().toString(), app.texts().contains(automaticLogout))
    }
}
