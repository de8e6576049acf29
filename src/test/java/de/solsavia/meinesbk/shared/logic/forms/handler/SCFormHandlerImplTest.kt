/*
 * Runs a real SCFormHandlerImpl with the real parser, factory and online validation manager, while
 * forms are read from JSON files under stubs/backend/data/forms and receipts and uploads do
 * nothing. The callback records shown page identifiers, "web:" fallbacks and "upload" in order,
 * and pageResult turns offline and online validation results into one outcome string. next()
 * mirrors the form screen: offline check first, the online check only after it passes, then a
 * bounded wait for the answer. The test walks a contact form from an unknown-form fallback through
 * field dependencies, both kinds of validation and the summary to the upload.
 */
package de.solsavia.meinesbk.shared.logic.forms.handler

import android.os.Looper
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.forms.android.AndroidFileReader
import de.solsavia.meinesbk.forms.android.NoOpHtmlFactory
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormInputPage
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormInputPageValidationObserver
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText.NEXT
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText.NONE
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText.PREVIOUS
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText.SEND
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataValidatorFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.helper.SCCSSProvider
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileNameGenerator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileSizeCalculator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCHTMLWrapperImpl
import de.solsavia.meinesbk.shared.logic.forms.parser.SCFormParserImpl
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManager
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManagerAPIFormCallback
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManagerReceiptCallback
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManager
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManagerCallback
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerCallback
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Page navigation with offline and online validation. The form comes from the stand-in's form file (the
 * forms service itself needs a logged-in session); the online checks go to the stand-in's validation service.
 */
@RunWith(RobolectricTestRunner::class)
class SCFormHandlerImplTest {

    /**
     * Callback events in the order they fire; the test clears them after the fallback case.
     */
    private val events = mutableListOf<String>()
    /**
     * Stays null until a validation callback answers; next() resets it and waits for it to change.
     */
    private var outcome: String? = null

    /**
     * Only the initial page, the next page, the web fallback and the upload are recorded; loading
     * and receipt preview callbacks are ignored.
     */
    private val callback = object : SCFormHandlerCallback {
        override fun formHandlerCanNotShowPage(formHandler: SCFormHandler, formUrl: String) { events += "web:$formUrl" }
        override fun formHandlerShowInitialPage(formHandler: SCFormHandler, willDisplayPageForIdentifier: String) { events += willDisplayPageForIdentifier }
        override fun formHandlerShowLoading(formHandler: SCFormHandler, visible: Boolean) {}
        override fun formHandlerShowNextPage(formHandler: SCFormHandler, willDisplayPageForIdentifier: String) { events += willDisplayPageForIdentifier }
        override fun formHandlerShowReceiptPreview(formHandler: SCFormHandler, formReceiptRequestResponse: SCAPIFormReceiptRequestResponse?) {}
        override fun formHandlerShowUpload(formHandler: SCFormHandler) { events += "upload" }
    }

    /**
     * One object serves as both the offline page observer and the online manager callback, so
     * next() reads a single field whichever check answered; a failure names the identifier of the
     * data passed, or "invalid:null" when that is null.
     */
    private val pageResult = object : SCFormPageValidationManagerCallback, SCFormInputPageValidationObserver {
        override fun validationSucceeded() { outcome = "valid" }
        override fun validationFailed(data: SCFormViewData?) { outcome = "invalid:${data?.identifier}" }
        override fun pageValidationSucceeded() { outcome = "valid" }
        override fun pageValidationFailed(formViewData: SCFormViewData) { outcome = "invalid:${formViewData.identifier}" }
    }

    private fun handler(): SCFormHandler {
        val app = RuntimeEnvironment.getApplication() as MeineSBKApplication
        // Empty CSS, since no HTML from these forms is rendered here.
        val parser = SCFormParserImpl(SCHTMLWrapperImpl(object : SCCSSProvider { override fun provideCSS() = "" }))
        val forms = object : SCFormRequestManager {
            // An unknown id has no file, so receivedForm gets null, which the handler answers with
            // formHandlerCanNotShowPage, as the first assertion shows.
            override fun requestFormForID(formID: String, callback: SCFormRequestManagerAPIFormCallback) =
                callback.receivedForm(File("stubs/backend/data/forms/$formID.json").takeIf { it.exists() }?.let { parser.parse(it.readText()) })
            override fun requestReceipt(receiptRequestJSON: String, callback: SCFormRequestManagerReceiptCallback) = callback.receiveReceipt(null)
        }
        // The upload never runs, so the walk ends at formHandlerShowUpload.
        val uploads = object : SCFormUploadManager {
            override fun startUpload(form: SCForm, callback: SCFormUploadManagerCallback) {}
            override fun cancelUpload() {}
        }
        val factory = SCFormFactoryImpl(
            SCFormViewDataFactoryImpl(SCFileSizeCalculator(app), SCFileNameGenerator(app), AndroidFileReader(app)),
            SCFormViewDataValidatorFactoryImpl(), NoOpHtmlFactory()
        )
        // Online checks go through the app's authorized request manager and backend configuration,
        // so they reach the backend started by AppRunner.backend().
        return SCFormHandlerImpl(callback, forms, uploads, SCFormPageValidationManagerImpl(app.authorizedRequestManager, app.backendConfiguration), factory)
    }

    /** Validates the page offline, then online through the handler, as the form screen's next button does. */
    private fun SCFormHandler.next(page: SCFormInputPage): String? {
        // An offline failure returns at once, before any request is sent.
        outcome = null
        page.validate(pageResult)
        if (outcome != "valid") return outcome
        outcome = null
        pageWillContinue(page, pageResult)
        // Waits up to 15 s; each round idles the main looper so callbacks posted there run, then
        // sleeps 20 ms to let the network request progress. Returns null if nothing answered in
        // time.
        val end = System.currentTimeMillis() + 15000
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return outcome
    }

    /**
     * first() throws if the page has no field with that identifier.
     */
    private operator fun SCFormInputPage.get(id: String) = viewData.first { it.identifier == id }

    @Test
    fun pagesValidateOfflineAndOnlineThenLeadThroughTheSummaryToTheUpload() {
        val backend = AppRunner.backend()
        val handler = handler()
        // "unbekannt" has no file, so the handler falls back to the web URL.
        handler.displayFormForId("unbekannt", "https://localhost:8443/formulare/unbekannt")
        assertEquals(listOf("web:https://localhost:8443/formulare/unbekannt"), events)
        events.clear()

        handler.displayFormForId("kontakt", "https://localhost:8443/formulare/kontakt")
        assertEquals(listOf("page-1"), events)
        assertEquals(NEXT, handler.pageConfigurationForIdentifier("page-1").nextButtonText)
        assertEquals(NONE, handler.pageConfigurationForIdentifier("page-1").previousButtonText)
        // page-1 is step 1 of 4 steps.
        assertEquals(listOf(1, 4), handler.pageProgressForIdentifier("page-1").let { listOf(it.step, it.countOfSteps) })

        val first = handler.pageForIdentifier("page-1") as SCFormInputPage
        assertFalse(first["telefon"].isVisible)
        first["rueckruf"].value = "ja"
        // Answering "ja" on rueckruf shows both the telephone and the callback-day field.
        assertTrue(first["telefon"].isVisible && first["rueckruftag"].isVisible)

        // With all fields empty, the offline check reports thema.
        assertEquals("invalid:thema", handler.next(first))
        first["thema"].value = "beitrag"
        first["nachricht"].value = "Kurz"
        // A four-letter message is still refused offline.
        assertEquals("invalid:nachricht", handler.next(first))
        first["nachricht"].value = "Bitte rufen Sie mich wegen meines Beitrags an."
        // Picks a weekday at least three days ahead so the callback-day check accepts it; if today
        // plus three is a Saturday, the loop moves on to Monday.
        var day = LocalDate.now().plusDays(3)
        while (day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY) day = day.plusDays(1)
        // Formatted as dd.MM.yyyy, e.g. 5 March 2024 becomes "05.03.2024".
        first["rueckruftag"].value = day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // passes offline, the stand-in's telephone check refuses it
        first["telefon"].value = "12345"
        assertEquals("invalid:telefon", handler.next(first))
        // The refusal came from the online telephone check, as the request log shows.
        assertTrue(backend.requests().joinToString(), backend.requests().any { it.contains("/forms-validation/telephone-sbk") })
        first["telefon"].value = "0221 1234567"
        assertEquals("valid", handler.next(first))
        // Passing both checks shows page-2 after page-1.
        assertEquals(listOf("page-1", "page-2"), events)

        val second = handler.pageForIdentifier("page-2") as SCFormInputPage
        second["email"].value = "erika@example.org"
        assertEquals("valid", handler.next(second))
        // After the last input page the summary follows.
        assertEquals("summary", events.last())
        assertEquals(SEND, handler.pageConfigurationForIdentifier("summary").nextButtonText)
        assertEquals(PREVIOUS, handler.pageConfigurationForIdentifier("summary").previousButtonText)
        val summary = handler.pageForIdentifier("summary") as SCFormSummaryPage
        // The summary groups the entered data under the titles of the input pages, in page order.
        assertEquals(listOf("Ihr Anliegen", "Kontaktdaten"), summary.allFormViewData.map { it.title })
        assertTrue(summary.allFormViewData[0].viewData.map { it.identifier }.containsAll(listOf("thema", "telefon", "rueckruftag")))

        // Continuing from the summary needs no validation answer and goes straight to the upload.
        handler.pageWillContinue(summary, pageResult)
        assertEquals("upload", events.last())
    }
}
