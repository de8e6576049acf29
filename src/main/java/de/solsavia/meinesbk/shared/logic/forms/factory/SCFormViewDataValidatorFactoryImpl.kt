/*
 * Turns a form element's validator configuration into a matching validator object, or null when
 * none can be built. The configuration's identifier string is resolved to an enum case, and each
 * case builds a new validator. Only the string-length and numeric cases read the options map for
 * their bounds; every other case ignores the options.
 */
package de.solsavia.meinesbk.shared.logic.forms.factory

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataBankDetailsValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataBirthdayValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataCallbackDayValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataDateValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataEmailValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataIBANValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataIntegerValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataLengthValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataMonthYearValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataNumericValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataRequiredValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataTelephoneValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataUrlValidatorImpl
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataValidator
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataZipValidatorImpl

/**
 * Holds no state, so one instance can serve any number of calls, and no validator is cached or
 * shared between them.
 */
class SCFormViewDataValidatorFactoryImpl : SCFormViewDataValidatorFactory {
    override fun getValidatorForConfiguration(configuration: SCAPIFormElementValidatorConfiguration): SCFormViewDataValidator? {
        // An identifier string that SCFormElementValidatorIdentifier.from cannot resolve makes the
        // whole call return null, so callers must treat null as "no validation".
        val identifier = SCFormElementValidatorIdentifier.from(configuration.identifier)?: return null

        // Cases that no branch names, including any added to the enum later, reach the else branch
        // and yield null.
        return when(identifier) {
            SCFormElementValidatorIdentifier.NOT_EMPTY -> SCFormViewDataRequiredValidatorImpl()
            SCFormElementValidatorIdentifier.INTEGER -> SCFormViewDataIntegerValidatorImpl()
            SCFormElementValidatorIdentifier.ZIP -> SCFormViewDataZipValidatorImpl()
            SCFormElementValidatorIdentifier.IBAN -> SCFormViewDataIBANValidatorImpl()
            SCFormElementValidatorIdentifier.MMS_IBAN -> SCFormViewDataBankDetailsValidatorImpl()
            SCFormElementValidatorIdentifier.DATE -> SCFormViewDataDateValidatorImpl()
            SCFormElementValidatorIdentifier.MONTH_AND_YEAR -> SCFormViewDataMonthYearValidatorImpl()
            SCFormElementValidatorIdentifier.BIRTHDAY -> SCFormViewDataBirthdayValidatorImpl()
            SCFormElementValidatorIdentifier.CALLBACK_DAY -> SCFormViewDataCallbackDayValidatorImpl()
            SCFormElementValidatorIdentifier.EMAIL -> SCFormViewDataEmailValidatorImpl()
            SCFormElementValidatorIdentifier.URL -> SCFormViewDataUrlValidatorImpl()
            SCFormElementValidatorIdentifier.TELEPHONE -> SCFormViewDataTelephoneValidatorImpl()
            // The bounds come from option strings; a missing or non-numeric value falls back to a
            // default instead of failing.
            SCFormElementValidatorIdentifier.STRING_LENGTH -> {
                // A missing options map returns null for the whole validator, even though each
                // single missing key has a default.
                val options = configuration.options?: return null
                // toIntOrNull turns a value such as "abc" into null, so the minimum becomes 0.
                val min = options["minimum"]?.toIntOrNull()?: 0
                val max = options["maximum"]?.toIntOrNull()?: 999999

                SCFormViewDataLengthValidatorImpl(min, max)
            }
            // The default maximum here is 40, unlike 999999 for string length: options {"minimum":
            // "5"} give a validator with bounds 5 and 40.
            SCFormElementValidatorIdentifier.NUMERIC -> {
                val options = configuration.options?: return null
                val min = options["minimum"]?.toIntOrNull()?: 0
                val max = options["maximum"]?.toIntOrNull()?: 40
                SCFormViewDataNumericValidatorImpl(min, max)
            }
            else -> null
        }
    }
}
