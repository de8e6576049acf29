/*
 * Describes a radio-button input whose choices are SCAPIFormElementOption pairs; it forwards
 * shared settings to SCAPIFormElement and satisfies SCAPIFormInputElement through overridden
 * label, hint, notice and validator properties.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Options default to an empty list rather than null, and defaultValue is stored as given; only
 * identifier and label are required.
 */
class SCAPIFormElementRadioButtonInput (
    val defaultValue: String? = null,
    val options: List<SCAPIFormElementOption> = emptyList(),
    identifier: String,
    override val label: String,
    override val hint: SCAPIFormInputElementHint? = null,
    override val notice: String? = null,
    jsonObject: JsonObject? = null,
    override val validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>? = null,
    hidden: Boolean = true,
    autoHidden: Boolean = false,
    optional: Boolean = false,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? = null
) :
    SCAPIFormElement(identifier, jsonObject, hidden, autoHidden, optional, dependencyObserverConfiguration),
    SCAPIFormInputElement
