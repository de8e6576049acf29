/*
 * Builds the request parameter for a server-side field validation from the field's value and the
 * validator configuration.
 */
package de.solsavia.meinesbk.shared.network.forms.validator

import de.solsavia.meinesbk.shared.datamodel.forms.api.APIFormElementValidationParameter
import de.solsavia.meinesbk.shared.datamodel.forms.api.APILengthFormElementValidationParameter
import de.solsavia.meinesbk.shared.datamodel.forms.api.APINumericFormElementValidationParameter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier

class FormPageValidationParameterFactoryImpl : FormPageValidationParameterFactory {

    override fun getParameterForData(
        viewData: SCFormViewData,
        configuration: SCAPIFormElementValidatorConfiguration
    ): Any? {
        // Only NUMERIC and STRING_LENGTH carry bounds; every other validator falls through to the
        // plain value parameter below.
        when (SCFormElementValidatorIdentifier.from(configuration.identifier)) {
            SCFormElementValidatorIdentifier.NUMERIC -> {
                // Bounds come from the "maximum" and "minimum" options as integers; a missing key,
                // null options or non-integer text gives null.
                val max = configuration.options?.let { it["maximum"]?.toIntOrNull() }
                val min = configuration.options?.let { it["minimum"]?.toIntOrNull() }
                // Both bounds are required, e.g. minimum "3" with maximum "x" leaves max null, so
                // the generic parameter is returned without any range.
                if (min != null && max != null) {
                    return APINumericFormElementValidationParameter(
                        value = viewData.value,
                        min = min,
                        max = max
                    )
                }
            }

            SCFormElementValidatorIdentifier.STRING_LENGTH -> {
                val max = configuration.options?.let { it["maximum"]?.toIntOrNull() }
                val min = configuration.options?.let { it["minimum"]?.toIntOrNull() }
                if (min != null && max != null) {
                    return APILengthFormElementValidationParameter(
                        value = viewData.value,
                        min = min,
                        max = max
                    )
                }
            }

            else -> {}
        }

        // Reached when the identifier has no bounds or a bound is missing, so this function always
        // returns a non-null object despite the nullable type.
        return APIFormElementValidationParameter(
            viewData.value
        )
    }
}
