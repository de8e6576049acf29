/*
 * Checks which calls the document state provider makes on a list card for each document status.
 * cardFor records every listener call with its arguments through a dynamic proxy that stands in
 * for the card. It triggers those calls with enteredScreen, and the test compares the recorded
 * sequences.
 */
package de.valvono.provider.documentstateprovider

import de.valvono.domain.DSDocument.DSDocumentStatus
import de.valvono.domain.DSDocumentHistory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DSDocumentStateProviderTest {

    /** What a list card is told to show for a document in the state. */
    private fun cardFor(status: DSDocumentStatus): List<String> {
        val calls = mutableListOf<String>()
        val card = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DSDocumentStateProviderListener::class.java)) { _, method, args ->
            calls += method.name + (args?.joinToString(prefix = " ") ?: "")
            null
        } as DSDocumentStateProviderListener
        // The history's other two values are 0 in every case.
        DSDocumentStateProvider(DSDocumentHistory(status.value, 0, 0), card).enteredScreen()
        return calls
    }

    @Test
    fun eachStateDecidesWhatTheCardOffers() {
        assertEquals(listOf("showText Noch nicht gesendet", "layoutAsMainState", "enableSendButton", "enableDeleteButton",
            "enableCellClick", "enableItalicTextStyle", "hideProgressIndicator"), cardFor(DSDocumentStatus.DSDocumentStatusCreatedNotSend))
        assertEquals(listOf("showText In Bearbeitung", "layoutAsSubState", "disableSendButton", "disableDeleteButton",
            "disableCellClick", "disableItalicTextStyle", "showProgressIndicator"), cardFor(DSDocumentStatus.DSDocumentStatusInProcess))
        // For a processed document only the fourth call is checked: deleting is allowed.
        assertEquals("enableDeleteButton", cardFor(DSDocumentStatus.DSDocumentStatusProcessed)[3])
        // For an error, calls two to four are checked: the error layout, sending disabled and
        // deleting enabled.
        assertEquals(listOf("layoutAsErrorState", "disableSendButton", "enableDeleteButton"), cardFor(DSDocumentStatus.DSDocumentStatusError).subList(1, 4))
    }
}
