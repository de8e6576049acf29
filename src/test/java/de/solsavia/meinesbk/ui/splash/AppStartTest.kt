package de.solsavia.meinesbk.ui.splash

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.ui.dialog.appversion.AppVersionDialogActivity
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity
import de.solsavia.meinesbk.ui.privacyconfirmation.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartAsksForPrivacyConsentAfterTheStartUpChain() {
        val backend = AppRunner.backend()
        val app = AppRunner().launch()

        assertEquals(PrivacyActivity::class.java, app.top?.javaClass)
        val requests = backend.requests().joinToString()
        assertTrue(requests, requests.contains("/ogs-service/app-version"))
        assertTrue(requests, requests.contains("/ogs-service/maintenance"))
        assertTrue(requests, requests.contains("/ogs-service/search-items"))
    }

    @Test
    fun requiredUpdateStopsTheStartAtTheUpdateDialog() {
        AppRunner.backend().data().setLastRequiredAppVersion("9.0.0")
        val app = AppRunner().launch()

        assertEquals(AppVersionDialogActivity::class.java, app.top?.javaClass)
    }

    @Test
    fun activeMaintenanceShowsTheMaintenanceDialog() {
        AppRunner.backend().data().setMaintenance(1, true, "Wartung", "Maintenance")
        val app = AppRunner().launch()

        assertEquals(MaintenanceDialogActivity::class.java, app.top?.javaClass)
        assertTrue(app.texts().toString(), app.texts().contains("Wartung"))
    }
}
