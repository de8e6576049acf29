/*
 * Checks the start-up chain from a fresh launch. On a first start the app asks the backend for the
 * required app version, the maintenance state and the search items, and then reaches the privacy
 * consent screen. Backend data set before launch changes the chain. A required version above the
 * app's own stops at the update dialog. Active maintenance shows the maintenance dialog until the
 * backend clears it.
 */
package de.solsavia.meinesbk.ui.splash

import android.os.Looper
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.ui.dialog.appversion.AppVersionDialogActivity
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity
import de.solsavia.meinesbk.ui.privacyconfirmation.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartAsksForPrivacyConsentAfterTheStartUpChain() {
        val backend = AppRunner.backend()
        val app = AppRunner().launch()

        assertEquals(PrivacyActivity::class.java, app.top?.javaClass)
        // The requests are joined into one string, so contains matches a path inside any logged
        // request line, and a failure message lists them all.
        val requests = backend.requests().joinToString()
        assertTrue(requests, requests.contains("/ogs-service/app-version"))
        assertTrue(requests, requests.contains("/ogs-service/maintenance"))
        assertTrue(requests, requests.contains("/ogs-service/search-items"))
    }

    @Test
    fun requiredUpdateStopsTheStartAtTheUpdateDialog() {
        // The test takes 9.0.0 to be above the app's own version, so launch halts at the update
        // dialog.
        AppRunner.backend().data().setLastRequiredAppVersion("9.0.0")
        val app = AppRunner().launch()

        assertEquals(AppVersionDialogActivity::class.java, app.top?.javaClass)
    }

    @Test
    fun activeMaintenanceShowsTheMaintenanceDialogOnceThenTheStartGoesOn() {
        val backend = AppRunner.backend()
        backend.data().setMaintenance(1, true, "Wartung", "Maintenance")
        val app = AppRunner().launch()

        assertEquals(MaintenanceDialogActivity::class.java, app.top?.javaClass)
        assertTrue(app.texts().toString(), app.texts().contains("Wartung"))
        backend.data().clearMaintenance()
        // Each round moves main-looper time on by 61 seconds while the dialog is still on top. Up
        // to three rounds allow the dialog to check again and move on, and once it is gone no more
        // time is added.
        repeat(3) {
            if (app.top is MaintenanceDialogActivity) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)).also { app.settle() }
        }
        assertEquals(PrivacyActivity::class.java, app.top?.javaClass)
        // The version check ran once, so leaving maintenance goes on with the chain and does not
        // start again from the version request.
        assertEquals(1, backend.requests().count { it.contains("/ogs-service/app-version") })
    }
}
