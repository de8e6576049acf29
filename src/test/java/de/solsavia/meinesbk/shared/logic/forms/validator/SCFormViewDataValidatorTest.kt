/*
 * Builds each offline validator the way the form factory does, from an identifier and an option
 * map, and feeds it single values, comparing the list of failure causes it returns; an empty list
 * means the value passes. The tests cover that only NotEmpty rejects blank input, the format
 * checks, IBAN and bank details, the date checks measured from today, and the configurations for
 * which the factory returns no validator at all.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause.*
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataValidatorFactoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The offline validators, built the way the form factory builds them from the form's validator entries. */
@RunWith(RobolectricTestRunner::class)
class SCFormViewDataValidatorTest {

    private val factory = SCFormViewDataValidatorFactoryImpl()

    /**
     * !! fails the test if the factory builds no validator for this configuration.
     */
    private fun check(identifier: String, value: String, options: Map<String, String>? = null): List<SCFormOfflineValidationFailureCause> =
        factory.getValidatorForConfiguration(SCAPIFormElementValidatorConfiguration(identifier, options))!!.validateValue(value)

    /**
     * Same dd.MM.yyyy form the date validators parse, e.g. 12 August 1964 becomes "12.08.1964".
     */
    private fun day(date: LocalDate) = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    @Test
    fun onlyNotEmptyRejectsBlankValues() {
        // Whitespace alone counts as empty.
        assertEquals(listOf(EMPTY), check("NotEmpty", "  "))
        assertEquals(emptyList<Any>(), check("NotEmpty", "x"))
        // The other validators accept a blank value, so a required field depends on NotEmpty
        // alone.
        listOf("Zip", "EmailAddress", "Iban", "BankDetailsMMS", "Date", "Integer").forEach {
            assertEquals(it, emptyList<Any>(), check(it, " "))
        }
    }

    @Test
    fun formatValidators() {
        assertEquals(emptyList<Any>(), check("Zip", "51147"))
        assertEquals(listOf(FORMAT_ZIP), check("Zip", "5114a"))
        assertEquals(emptyList<Any>(), check("EmailAddress", "erika@example.org"))
        assertEquals(listOf(FORMAT_EMAIL), check("EmailAddress", "erika@example"))
        assertEquals(emptyList<Any>(), check("MonthYear", "08.2024"))
        assertEquals(listOf(FORMAT_MONTH_YEAR), check("MonthYear", "13.2024"))
        assertEquals(emptyList<Any>(), check("TelephoneNumber", "0221 / 123-45"))
        assertEquals(listOf(FORMAT_TELEPHONE), check("TelephoneNumber", "0221 abc"))
        assertEquals(emptyList<Any>(), check("Url", "https://www.example.org/job"))
        assertEquals(emptyList<Any>(), check("Url", "http://www.example.org/job"))
        // A URL with no path after the host is refused.
        assertEquals(listOf(FORMAT_URL), check("Url", "https://www.example.org"))
        assertEquals(listOf(FORMAT_URL), check("Url", "ftp2://www.example.org/job"))
        // One value can yield several causes, reported in this order.
        assertEquals(listOf(INTEGER_FLOAT, FORMAT_INTEGER), check("Integer", "1.5"))
        assertEquals(listOf(INTEGER_NEGATIVE), check("Integer", "-3"))
        assertEquals(listOf(LENGTH_TOO_SHORT), check("StringLength", "kurz", mapOf("minimum" to "10", "maximum" to "1000")))
        // A maximum alone is enough to build the length validator; 11 characters exceed 10.
        assertEquals(listOf(LENGTH_TOO_LONG), check("StringLength", "x".repeat(11), mapOf("maximum" to "10")))
        // Numeric is built from an empty option map rather than null.
        assertEquals(listOf(FORMAT_NUMERIC), check("Numeric", "12a", emptyMap()))
        // validators the app leaves to the server, and those without their options, are not built
        assertNull(factory.getValidatorForConfiguration(SCAPIFormElementValidatorConfiguration("WorkingDay")))
        assertNull(factory.getValidatorForConfiguration(SCAPIFormElementValidatorConfiguration("StringLength")))
        assertNull(factory.getValidatorForConfiguration(SCAPIFormElementValidatorConfiguration("Unbekannt")))
    }

    @Test
    fun ibanAndBankDetails() {
        assertEquals(emptyList<Any>(), check("Iban", "DE89 3704 0044 0532 0130 00"))
        // Changing the last digit breaks the checksum, which gives INVALID_IBAN rather than the
        // FORMAT_IBAN a malformed value gets.
        assertEquals(listOf(INVALID_IBAN), check("Iban", "DE89 3704 0044 0532 0130 01"))
        assertEquals(emptyList<Any>(), check("Iban", "GB82 WEST 1234 5698 7654 32"))
        assertEquals(emptyList<Any>(), check("Iban", "FR1420041010050500013m02606"))
        assertEquals(listOf(FORMAT_IBAN), check("Iban", "12345"))
        assertEquals(emptyList<Any>(), check("BankDetailsMMS", "DE89370400440532013000 (Kontoinhaber: Mustermann, Erika)"))
        // A missing first name and a bad checksum are both reported, the name first.
        assertEquals(listOf(BANK_DETAILS_FIRSTNAME_EMPTY, INVALID_IBAN), check("BankDetailsMMS", "DE89370400440532013001 (Kontoinhaber: Mustermann, )"))
        // the masked IBAN of a known account is not checked again
        assertEquals(emptyList<Any>(), check("BankDetailsMMS", "DE89***********3000 (Kontoinhaber: Mustermann, Erika)"))
        // Without the account holder part the format cause appears twice.
        assertEquals(listOf(FORMAT_BANK_DETAILS, FORMAT_BANK_DETAILS), check("BankDetailsMMS", "DE89370400440532013000"))
    }

    @Test
    fun dateValidators() {
        val today = LocalDate.now()
        var workday = today.plusDays(7)
        // First Monday to Friday on or after seven days from today.
        while (workday.dayOfWeek == DayOfWeek.SATURDAY || workday.dayOfWeek == DayOfWeek.SUNDAY) workday = workday.plusDays(1)
        var weekend = today.plusDays(7)
        // First Sunday on or after seven days from today.
        while (weekend.dayOfWeek != DayOfWeek.SUNDAY) weekend = weekend.plusDays(1)

        // 2000 is a leap year, so 29 February exists.
        assertEquals(emptyList<Any>(), check("Date", "29.02.2000"))
        // April has only 30 days.
        assertEquals(listOf(FORMAT_DATE), check("Date", "31.04.2021"))
        assertEquals(emptyList<Any>(), check("Birthday", "12.08.1964"))
        assertEquals(listOf(BIRTHDAY_FUTURE), check("Birthday", day(today.plusDays(1))))
        // Exactly 121 years back counts as too old.
        assertEquals(listOf(BIRTHDAY_TOO_OLD), check("Birthday", day(today.minusYears(121))))
        assertEquals(emptyList<Any>(), check("CallbackDay", day(workday)))
        assertEquals(listOf(DATE_IS_NOT_A_WORKING_DAY), check("CallbackDay", day(weekend)))
        // A past date may bring further causes, so only the presence of DATE_PAST is checked.
        assertTrue(check("CallbackDay", day(today.minusDays(1))).contains(DATE_PAST))
        assertTrue(check("CallbackDay", day(today.plusDays(70))).contains(DATE_FUTURE))

        val dates = DateValidatorImpl()
        assertTrue(dates.isDateValid("29.02.2000"))
        // 1900 is not a leap year.
        assertFalse(dates.isDateValid("29.02.1900"))
        assertFalse(dates.isDateValid("01.13.2021"))
        // Day and month need two digits each.
        assertFalse(dates.isDateValid("1.1.2021"))
    }
}
