/*
 * Maps a validator identifier string to the backend address used to validate that kind of field,
 * by resolving the identifier through SCFormElementValidatorIdentifier.from and picking the
 * matching SCBackendAddress value.
 */
package de.solsavia.meinesbk.shared.network.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress

class FormPageValidationTranslatorImpl : FormPageValidationTranslator {

    override fun getEndpointFor(validatorIdentifier: String): String {
        // The MMS_TELEPHONE and MMS_IBAN variants use their own _SBK addresses rather than sharing
        // the TELEPHONE and IBAN ones, so each pair can be validated differently on the server.
        return when (SCFormElementValidatorIdentifier.from(validatorIdentifier)) {
            SCFormElementValidatorIdentifier.ZIP -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_ZIP.value
            SCFormElementValidatorIdentifier.WORKING_DAY -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_WORKING_DAY.value
            SCFormElementValidatorIdentifier.CALLBACK_DAY -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_CALLBACK_DAY.value
            SCFormElementValidatorIdentifier.BIRTHDAY -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_BIRTHDAY.value
            SCFormElementValidatorIdentifier.DATE -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_DATE.value
            SCFormElementValidatorIdentifier.MONTH_AND_YEAR -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_MONTH_AND_YEAR.value
            SCFormElementValidatorIdentifier.URL -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_URL.value
            SCFormElementValidatorIdentifier.NUMERIC -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_NUMERIC.value
            SCFormElementValidatorIdentifier.TELEPHONE -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_TELEPHONE.value
            SCFormElementValidatorIdentifier.MMS_TELEPHONE -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_TELEPHONE_SBK.value
            SCFormElementValidatorIdentifier.IBAN -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_IBAN.value
            SCFormElementValidatorIdentifier.MMS_IBAN -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_IBAN_SBK.value
            SCFormElementValidatorIdentifier.EMAIL -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_EMAIL.value
            SCFormElementValidatorIdentifier.STRING_LENGTH -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_STRING_LENGTH.value
            SCFormElementValidatorIdentifier.INTEGER -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_INTEGER.value
            SCFormElementValidatorIdentifier.PENSION_INSURANCE_NUMBER -> SCBackendAddress.ADDRESS_FORMS_VALIDATION_PENSION_INSURANCE_NUMBER.value
            else -> ""
        }
    }
}
