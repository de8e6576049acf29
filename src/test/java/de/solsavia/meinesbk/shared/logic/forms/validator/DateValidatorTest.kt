package de.solsavia.meinesbk.shared.logic.forms.validator

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DateValidatorTest {

    private val validator = DateValidatorImpl()

    @Test
    fun acceptsRealDatesOnly() {
        assertTrue(validator.isDateValid("29.02.2000"))
        assertFalse(validator.isDateValid("29.02.1900"))
        assertFalse(validator.isDateValid("31.04.2021"))
        assertFalse(validator.isDateValid("01.13.2021"))
        assertFalse(validator.isDateValid("1.1.2021"))
        assertFalse(validator.isDateValid(" "))
    }
}
