/*
 * Describes a checkbox input: a list of selectable options plus optional default values held as
 * plain strings. The remaining data is forwarded to the common base class or fills the
 * input-element members.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Given only identifier and label, it has no options and no default values, and is shown, optional
 * and editable.
 */
class SCAPIFormElementCheckBoxInput(
    val defaultValues: List<String>? = null,
    val options: List<SCAPIFormElementOption> = emptyList(),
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
    SCAPIFormInputElement {}
