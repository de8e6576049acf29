/*
 * Checks the logout after inactivity in the background. A logged-in app kept in the background for
 * the configured time shows the inactivity dialog, while a shorter time keeps the online screen.
 * The Config instrumentation is what lets background() advance the app's own date.
 */
package de.solsavia.meinesbk.ui.online

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration

/** The app's clock (shared.logic.common.Date) runs on Robolectric's clock here, so time in the background can pass. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["de.solsavia.meinesbk.shared.logic.common"])
class AutoLogoutTest {

    /**
     * Text of the dialog that reports the automatic logout.
     */
    private val automaticLogout = "Sie wurden wegen Inaktivität abgemeldet."

    @Test
    fun fiveMinutesInTheBackgroundLogOut() {
        AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        app.background(Duration.ofMinutes(5))
        assertEquals(DialogActivity::class.java, app.top?.javaClass)
        assertTrue(app.texts().toString(), app.texts().contains(automaticLogout))
    }

    @Test
    fun theLogoutWaitsForTheIntervalFromTheSettings() {
        AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        // Four minutes stays below the default interval, which the five-minute test shows to be
        // reached.
        app.background(Duration.ofMinutes(4))
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)

        (RuntimeEnvironment.getApplication() as MeineSBKApplication).autoLogoutManager.setAutoLogoutIntervalInMinutes(10)
        app.background(Duration.ofMinutes(9))
        assertEquals(OnlineActivity::class.java, app.top?.javaClass)
        app.background(Duration.ofMinutes(10))
        assertTrue(app.texts().toString(), app.texts().contains(automaticLogout))
    }
}
