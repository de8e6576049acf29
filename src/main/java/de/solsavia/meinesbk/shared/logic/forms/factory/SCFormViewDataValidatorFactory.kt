package de.solsavia.meinesbk.shared.logic.forms.factory

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementValidatorConfiguration
import de.solsavia.meinesbk.shared.logic.forms.validator.SCFormViewDataValidator

/**
 * Creates the offline validator for a validator configuration, or null when there is none.
 */
interface SCFormViewDataValidatorFactory {
    fun getValidatorForConfiguration(validatorConfiguration: SCAPIFormElementValidatorConfiguration): SCFormViewDataValidator?
}
