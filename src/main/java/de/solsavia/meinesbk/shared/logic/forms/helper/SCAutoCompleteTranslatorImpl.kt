/*
 * Maps each autocomplete token to two settings for an Android text field: an InputType bit mask
 * and an array of autofill hints. The mask is built by OR-ing a class with variation and flag
 * bits. Both whens cover every enum constant without an else, so a new token fails compilation
 * until both mappings handle it.
 */
package de.solsavia.meinesbk.shared.logic.forms.helper

import android.text.InputType
import android.view.View

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIAutoCompleteType

/**
 * Translates the autocomplete token of a form input into an Android input type and autofill
 * hints.
 */
class SCAutoCompleteTranslatorImpl {

    fun inputType(type: SCAPIAutoCompleteType): Int = when (type) {
        SCAPIAutoCompleteType.TEL -> InputType.TYPE_CLASS_PHONE
        SCAPIAutoCompleteType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The three name tokens share one mask; CAP_WORDS capitalises the first letter of each
        // word.
        SCAPIAutoCompleteType.NAME,
        SCAPIAutoCompleteType.GIVEN_NAME,
        SCAPIAutoCompleteType.FAMILY_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        // Postal codes get a plain number class with no variation or flag bits.
        SCAPIAutoCompleteType.POSTAL_CODE -> InputType.TYPE_CLASS_NUMBER
        SCAPIAutoCompleteType.STREET_ADDRESS,
        SCAPIAutoCompleteType.CITY -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        // Birthdays use the date variation of the datetime class rather than a text class.
        SCAPIAutoCompleteType.BDAY -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        SCAPIAutoCompleteType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
    }

    /**
     * Null when Android has no autofill hint for the token.
     */
    fun autoCompleteHints(type: SCAPIAutoCompleteType): Array<String>? = when (type) {
        SCAPIAutoCompleteType.TEL -> arrayOf(View.AUTOFILL_HINT_PHONE)
        SCAPIAutoCompleteType.EMAIL -> arrayOf(View.AUTOFILL_HINT_EMAIL_ADDRESS)
        SCAPIAutoCompleteType.NAME -> arrayOf(View.AUTOFILL_HINT_NAME)
        // View has no constants for given name, family name, locality or full birth date, so these
        // four use the strings kept in the companion object.
        SCAPIAutoCompleteType.GIVEN_NAME -> arrayOf(HINT_PERSON_GIVEN_NAME)
        SCAPIAutoCompleteType.FAMILY_NAME -> arrayOf(HINT_PERSON_FAMILY_NAME)
        SCAPIAutoCompleteType.POSTAL_CODE -> arrayOf(View.AUTOFILL_HINT_POSTAL_CODE)
        SCAPIAutoCompleteType.STREET_ADDRESS -> arrayOf(View.AUTOFILL_HINT_POSTAL_ADDRESS)
        SCAPIAutoCompleteType.CITY -> arrayOf(HINT_POSTAL_ADDRESS_LOCALITY)
        SCAPIAutoCompleteType.BDAY -> arrayOf(HINT_BIRTH_DATE_FULL)
        // URL is the only token mapped to null, so no hint array is returned for it.
        SCAPIAutoCompleteType.URL -> null
    }

    companion object {
        // The values of androidx.autofill.HintConstants
        private const val HINT_PERSON_GIVEN_NAME = "personGivenName"
        private const val HINT_PERSON_FAMILY_NAME = "personFamilyName"
        private const val HINT_POSTAL_ADDRESS_LOCALITY = "addressLocality"
        private const val HINT_BIRTH_DATE_FULL = "birthDateFull"
    }
}
