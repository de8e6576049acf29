/*
 * Drives a native form end to end on a tall screen. fillTheUploadForm logs in, opens the upload
 * form through the page's JavaScript bridge, and checks the errors for empty required fields and a
 * short IBAN. It then fills the form, runs the given attach step and stops on the summary page.
 * The three form tests attach a chosen file, attach two scanned pages, or lose the file so that
 * sending fails and is retried; one further test checks ProgressBarLayout alone.
 */
package de.solsavia.meinesbk.ui.forms

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.resource.ids.ViewIds
import com.github.barteksc.pdfviewer.PDFView
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.WebEngine
import de.solsavia.meinesbk.ui.custom.ProgressBarLayout
import de.solsavia.meinesbk.ui.valvono.answer
import de.solsavia.meinesbk.ui.valvono.tap
import de.solsavia.meinesbk.webview.javascript.OgsJavaScriptInterface
import de.valvono.ui.camera.PhoneCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import java.io.File

/** A native form opened from a portal page, filled, refused where wrong, sent with its file, and its receipt and survey shown. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class NativeFormTest {

    /**
     * Walks the view tree depth first from the top window and collects views of the given type in
     * tree order.
     */
    private fun <T : View> AppRunner.all(type: Class<T>, root: View = top!!.window.decorView): List<T> {
        val out = mutableListOf<T>()
        fun walk(v: View) {
            // A view that is not shown is skipped together with its whole subtree.
            if (!v.isShown) return
            if (type.isInstance(v)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Opens the native form that a portal page link names, as the page's script does through the app's bridge. */
    private fun AppRunner.tapFormLink(id: String): AppRunner {
        // single() fails the test unless exactly one web view is shown.
        val web = all(WebView::class.java).single()
        // The cached page source must contain the bridge call with this id, so the test only opens
        // forms the page itself offers.
        assertTrue(WebEngine.cache[web.url]!!.contains("AppNotifier.showNativeForm('$id')"))
        // The interface object registered under "AppNotifier" is fetched from the web view's
        // shadow.
        val bridge = Shadow.extract<WebEngine>(web).getJavascriptInterface("AppNotifier") as OgsJavaScriptInterface
        // Called on a separate thread and joined, as WebView calls JavaScript interface methods
        // off the UI thread.
        Thread { bridge.showNativeForm(id) }.apply { start() }.join()
        return settle()
    }

    private fun AppRunner.type(id: Int, text: String): AppRunner {
        // The text is set between gaining and losing focus, as typing by a user would be.
        top!!.findViewById<EditText>(id).apply { requestFocus(); setText(text); clearFocus() }
        return settle(quietMillis = 300)
    }

    /**
     * A small PDF-shaped text padded with 3000 "%" characters; the tests compare the uploaded
     * bytes with this same string.
     */
    private val pdf = "%PDF-1.4\n1 0 obj <</Type /Catalog>> endobj\ntrailer <</Root 1 0 R>>\n" + "%".repeat(3000) + "\n%%EOF\n"

    /**
     * Logs in, opens the upload form from the portal's upload page, is refused for empty required fields and a wrong
     * IBAN, attaches the file through the file chooser and ends on the summary page.
     */
    private fun fillTheUploadForm(attach: AppRunner.() -> Unit): AppRunner {
        PhoneHttp.install()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // "Später" defers the second factor and "Weiter" leaves the push dialog without choosing
        // topics.
        val app = AppRunner.atLogin().login("A123456789", "Test1234!").click("Später").click("Weiter")
        app.click("Hochladen").tapFormLink("dokumente-hochladen").click("Weiter")
        // Pressing "Weiter" on the empty form flags two option fields and the missing file.
        assertEquals(2, app.texts().count { it == "Bitte wählen Sie eine Option." })
        assertTrue(app.texts().contains("Bitte fügen Sie eine Datei hinzu."))

        app.click("Paul Mustermann").click("Bescheinigung").click("Anderes Konto")
        app.type(R.id.form_new_bank_details_first_name_input_edit, "Anna").type(R.id.form_new_bank_details_last_name_input_edit, "Mustermann")
        // A short IBAN is refused; a full-length one replaces it next.
        app.type(R.id.form_new_bank_details_iban_input_edit, "DE12 3456").click("Weiter")
        assertTrue(app.texts().contains("Bitte geben Sie eine gültige IBAN ein."))
        app.type(R.id.form_new_bank_details_iban_input_edit, "DE89 3704 0044 0532 0130 00")

        app.attach()
        app.click("Weiter")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Zusammenfassung", "Senden")))
        return app
    }

    /** Attaches the file through the file chooser. */
    private fun AppRunner.chooseFile(file: File) {
        file.writeText(pdf)
        click("Weitere Datei hinzufügen").click("Datei auswählen")
        // The last activity still waiting for a result must be a GET_CONTENT chooser; answer
        // returns RESULT_OK with the file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, unanswered.last().second.intent.action)
        answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun theStepBarTakesANewStepCountAtTheSameStep() {
        // The step stays at 1 while the count goes from 3 to 5, and countOfSteps must follow.
        val bar = ProgressBarLayout(RuntimeEnvironment.getApplication())
        bar.setProgress(1, 3, false)
        bar.setProgress(1, 5, false)
        assertEquals(5, bar.countOfSteps)
    }

    @Test
    fun aFormFromTheUploadPageIsSentWithItsFileAndTheReceiptShown() {
        val backend = AppRunner.backend()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "rechnung.pdf")
        val app = fillTheUploadForm { chooseFile(file) }.click("Senden")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Vielen Dank!", "Beleg ansehen")))

        val upload = backend.data().uploads.values.single()
        // The uploaded bytes, read as UTF-8, must equal the PDF text exactly.
        assertEquals(pdf, upload.data.toString(Charsets.UTF_8))
        val sent = backend.data().submissions.values.single()
        assertEquals("dokumente-hochladen", sent.formName)
        // The "dateien" field carries the server's converted file name, and "person" holds the
        // member picked in the form, not the logged-in one.
        assertEquals(upload.convertedFileName, sent.values["dateien"])
        assertEquals("A123456790", sent.values["person"])
        assertEquals("UPLOAD-07", sent.values["FormularKennung"])

        app.click("Beleg ansehen")
        // Opening the receipt sends a POST to the receipt endpoint and shows the result in one
        // PDFView.
        assertTrue(backend.requests().contains("POST /forms-service/receipt"))
        assertEquals(1, app.all(PDFView::class.java).size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [PhoneCamera::class])
    fun twoScannedPagesAreSentWithTheForm() {
        val backend = AppRunner.backend()
        PhoneCamera.install()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val app = fillTheUploadForm {
            click("Weitere Datei hinzufügen").click("Dokument fotografieren").click("Scannen")
            // The first page is turned, saved and answered positively; the second is saved as
            // photographed and answered negatively, which ends with two pages.
            tap(ViewIds.releaserImageButton).click("Drehen").tap(ViewIds.save_page_button).answer(positive = true)
            tap(ViewIds.releaserImageButton).tap(ViewIds.save_page_button).answer(positive = false)
        }.click("Senden")
        assertTrue(app.texts().toString(), app.texts().contains("Vielen Dank!"))

        // Sorted by filename so the order of pages is stable for the check below.
        val pages = backend.data().uploads.values.sortedBy { it.filename }
        // the first page was turned on its side, the second stands as photographed
        assertEquals(listOf(true, false), pages.map { it.data.toByteArray().let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) }.let { p -> p.width > p.height } })
        val sent = backend.data().submissions.values.single()
        // "dateien" is a comma-separated list, compared as a set of trimmed names with the
        // uploads' converted names.
        assertEquals(pages.map { it.convertedFileName }.toSet(), sent.values["dateien"].toString().split(",").map { it.trim() }.toSet())
    }

    @Test
    fun aFailedUploadIsOfferedAgainThenSentAndItsSurveyOpens() {
        val backend = AppRunner.backend()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "rechnung.pdf")
        val app = fillTheUploadForm { chooseFile(file) }
        // The file is deleted after it was attached, so sending fails; it is written again before
        // the retry.
        file.delete()
        app.click("Senden")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Senden fehlgeschlagen", "Erneut senden", "Zurück zum Formular")))
        // A failed send leaves no submission on the backend.
        assertTrue(backend.data().submissions.isEmpty())

        file.writeText(pdf)
        app.click("Erneut senden")
        assertTrue(app.texts().toString(), app.texts().contains("Vielen Dank!"))
        assertEquals(1, backend.data().submissions.size)

        val web = app.click("Zur Umfrage").all(WebView::class.java).single()
        // The survey opens in the app's own web view, and the cached page holds the survey
        // question.
        assertEquals("https://survey.insurer.example:8443/umfrage/", web.url)
        assertTrue(WebEngine.cache[web.url]!!.contains("Wie zufrieden waren Sie mit dem Formular?"))
    }
}
