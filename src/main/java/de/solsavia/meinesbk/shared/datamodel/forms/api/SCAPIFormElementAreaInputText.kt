/*
 * Describes a multi-line text input that adds a placeholder, a default value and an autocomplete
 * type to the common element data. Label, hint, notice and validators fill the input-element
 * members from this constructor, while the remaining values go to the base class.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Only identifier and label must be given; left out, the element is shown, optional and editable.
 */
class SCAPIFormElementAreaInputText(
    val placeholder: String? = null,
    val defaultValue: String? = null,
    val autoCompleteType: SCAPIAutoCompleteType? = null,
    identifier: String,
    override val label: String,
    override val hint: SCAPIFormInputElementHint? = null,
    override val notice: String? = null,
    centerServiceOptions: JsonObject? = null,
    override val validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>? = null,
    isShown: Boolean = true,
    isRequired: Boolean = false,
    isReadonly: Boolean = false,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? = null
):
    SCAPIFormElement(identifier, centerServiceOptions, isShown, isRequired, isReadonly, dependencyObserverConfiguration),
    SCAPIFormInputElement
