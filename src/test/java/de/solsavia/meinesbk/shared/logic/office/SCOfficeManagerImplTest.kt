/*
 * Checks that the office manager reads the office list from the backend once and afterwards
 * answers from its cache. The first call is offline before anything was fetched and reports a
 * NoConnectionException. The first online call fetches four offices. The second online call and
 * the final offline call get the same four offices without a new request.
 */
package de.solsavia.meinesbk.shared.logic.office

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SCOfficeManagerImplTest {

    @Test
    fun officesComeFromTheBackendOnceADayAndOfflineOnlyFromTheCache() {
        val backend = AppRunner.backend()
        AppRunner.atLogin()
        val manager = (RuntimeEnvironment.getApplication() as MeineSBKApplication).officeManager
        val results = mutableListOf<String>()
        val callback = object : SCOfficeManager.SCOfficeCallback {
            override fun onReceivedOffices(offices: List<SCAPIOffice>) { results.add("${offices.size} offices") }
            override fun onError(t: Throwable) { results.add(t.javaClass.simpleName) }
        }
        // Each call is followed by settle with 500 ms of quiet, so its asynchronous callback has
        // written into results before the next call starts; the order of results therefore mirrors
        // the order of the calls.
        fun get(online: Boolean) = manager.getOffices(online, callback).also { AppRunner().settle(quietMillis = 500) }

        get(online = false)
        get(online = true)
        get(online = true)
        get(online = false)

        assertEquals(listOf("NoConnectionException", "4 offices", "4 offices", "4 offices"), results)
        // Exactly one request touches the offices path, so the second online call must have been
        // served from the cache.
        assertEquals(1, backend.requests().count { it.contains("/offices") })
    }
}
