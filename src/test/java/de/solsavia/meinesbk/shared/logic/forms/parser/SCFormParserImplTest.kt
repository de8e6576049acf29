/*
 * Parses the JSON form files under stubs/backend/data/forms with a real SCFormParserImpl and
 * checks the result: form name, survey link, metadata values, page kinds, the class each element
 * type becomes, and the options, defaults, validator settings and dependency actions carried over.
 * It also checks that input the parser cannot read, or a form with a hidden field lacking a value,
 * yields null rather than a form.
 */
package de.solsavia.meinesbk.shared.logic.forms.parser

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementAreaInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementBankDetailsInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementCheckBoxInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementDateInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFamilyMembersInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementInputText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementList
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementRadioButtonInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementSelectInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementText
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormSummaryPage
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverAction
import de.solsavia.meinesbk.shared.logic.forms.helper.SCCSSProvider
import de.solsavia.meinesbk.shared.logic.forms.helper.SCHTMLWrapperImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SCFormParserImplTest {

    /**
     * Any CSS string works here, since none of the assertions look at the wrapped HTML.
     */
    private val parser = SCFormParserImpl(SCHTMLWrapperImpl(object : SCCSSProvider {
        override fun provideCSS() = "p{}"
    }))

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root where stubs/ lives.
     */
    private fun formFile(name: String) = File("stubs/backend/data/forms/$name.json").readText()

    @Test
    fun parsesEveryElementTypeOfTheFormServiceIntoItsClass() {
        // !! fails the test if the parser returns null for this file.
        val form = parser.parse(formFile("alle-elemente"))!!
        assertEquals("alle-elemente", form.name)
        assertEquals("https://survey.insurer.example:8443/umfrage/", form.surveyLink)
        // Metadata values come out in file order.
        assertEquals(listOf("ALLE-01", "1099", "app"), form.metaData.map { it.value })
        assertTrue(form.pages.last() is SCAPIFormSummaryPage)

        // Elements of all input pages are flattened into one map by identifier; on a duplicate
        // identifier the last element wins.
        val elements = form.pages.filterIsInstance<SCAPIFormInputPage>().flatMap { it.elements }.associateBy { it.identifier }
        val expected = mapOf(
            "ueberschrift-person" to SCAPIFormElementHeadline::class, "einleitung" to SCAPIFormElementText::class,
            "vorname" to SCAPIFormElementInputText::class, "telefon" to SCAPIFormElementInputText::class,
            "geburtsdatum" to SCAPIFormElementDateInput::class, "anliegen" to SCAPIFormElementSelectInput::class,
            "rueckruf" to SCAPIFormElementRadioButtonInput::class, "antwortwege" to SCAPIFormElementCheckBoxInput::class,
            "nachricht" to SCAPIFormElementAreaInputText::class, "schritte" to SCAPIFormElementList::class,
            "fuer-wen" to SCAPIFormElementFamilyMembersInput::class, "belegfotos" to SCAPIFormElementFileUploadInput::class,
            "bankverbindung" to SCAPIFormElementBankDetailsInput::class, "einwilligung-text" to SCAPIFormElementHtml::class
        )
        // The identifier is the failure message, and a missing element yields a null class, so an
        // absent element fails as well.
        expected.forEach { (id, type) -> assertEquals(id, type, elements[id]?.let { it::class }) }
        // hidden fields are metadata only; grid rows are flattened into their page
        assertTrue(elements.keys.containsAll(listOf("nachname", "strasse", "plz", "ort")))
        assertTrue("FormularKennung" !in elements && "zeile-name" !in elements)

        // Select options keep the order of the file.
        assertEquals(listOf("erstattung", "bescheinigung", "aenderung"), (elements["anliegen"] as SCAPIFormElementSelectInput).options.map { it.key })
        assertEquals(listOf("email"), (elements["antwortwege"] as SCAPIFormElementCheckBoxInput).defaultValues)
        val upload = elements["belegfotos"] as SCAPIFormElementFileUploadInput
        assertTrue(upload.multiple)
        // PDF must be among the allowed types; others may be present.
        assertTrue(upload.allowedMimeTypes.containsAll(listOf(SCMIMEType.PDF)))
        // Validator options are kept as strings, not numbers.
        assertEquals(mapOf("minimum" to "10", "maximum" to "1000"),
            (elements["nachricht"] as SCAPIFormElementAreaInputText).validatorConfiguration!!.first { it.identifier == "StringLength" }.options)

        // Returns null for an element without a dependency configuration; the cast fails if the
        // identifier is missing.
        fun action(id: String) = (elements[id] as SCAPIFormElement).dependencyObserverConfiguration?.action
        assertEquals(SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_LESS_OR_EQUALS, action("hinweis-wenige"))
        assertEquals(SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_IS_GREATER_OR_EQUALS, action("hinweis-viele"))
        assertEquals(SCFormElementDependencyObserverAction.SHOW_IF_REFERRER_EQUALS, action("belege"))
        assertEquals(SCFormElementDependencyObserverAction.REQUIRED_IF_REFERRER_EQUALS, action("rechnungsdatum"))
        assertEquals(SCFormElementDependencyObserverAction.OPTIONAL_IF_REFERRER_EQUALS, action("antwort-email"))
        assertEquals(null, action("vorname"))
    }

    @Test
    fun rejectsFormsItCannotRead() {
        assertNull(parser.parse("not json"))
        // a hidden field without a value fails the whole form
        assertNull(parser.parse(formFile("kontakt").replace("\"defaultValue\": \"KONTAKT-01\"", "\"label2\": \"\"")))
    }
}
