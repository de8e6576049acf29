/*
 * Checks keyword search over the items the file store holds after login. Queries are trimmed and
 * matched ignoring case, hits come in a fixed order, and results are filtered by the language
 * passed to querySearch.
 */
package de.solsavia.meinesbk.shared.logic.startpage

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SCSearchItemsHandlerImplTest {

    private fun titles(handler: SCSearchItemsHandler, query: String, language: SCLanguageCode = SCLanguageCode.DE): List<String> {
        var titles: List<String>? = null
        // The helper reads titles right after the call, so it relies on the callback running
        // synchronously; if it did not, titles would still be null and the !! would throw a
        // NullPointerException.
        handler.querySearch(query, language) { _, results -> titles = results.map { it.title } }
        return titles!!
    }

    @Test
    fun theItemsCachedAtStartMatchKeywordsIgnoringCaseByPriorityInTheAskedLanguage() {
        AppRunner.backend()
        AppRunner.atLogin()
        val store = (RuntimeEnvironment.getApplication() as MeineSBKApplication).fileStore
        val german = SCSearchItemsHandlerImpl(store)

        // " VOR " is padded and upper case yet still finds two German items in this order; a word
        // with no matching keyword and a query of only spaces both give an empty list.
        assertEquals(listOf("Bonusprogramm", "Geschäftsstellen"), titles(german, " VOR "))
        assertEquals(emptyList<String>(), titles(german, "Krankengeld"))
        assertEquals(emptyList<String>(), titles(german, "   "))
        assertEquals(listOf("Offices"), titles(SCSearchItemsHandlerImpl(store), "branch", SCLanguageCode.EN))
    }
}
