package de.solsavia.meinesbk.shared.datamodel.forms.api

/**
 * Marks the form elements that hold user input and can be validated.
 */
interface SCAPIFormInputElement {
    val label: String
    val hint: SCAPIFormInputElementHint?
    val notice: String?
    val validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>?
}
