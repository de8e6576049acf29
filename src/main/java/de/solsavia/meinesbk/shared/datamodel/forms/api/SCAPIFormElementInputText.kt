/*
 * Describes a free-text input element that forwards the shared element settings to
 * SCAPIFormElement and satisfies SCAPIFormInputElement through overridden label, hint, notice and
 * validator-configuration properties.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Only identifier and label are required; omitted arguments fall back to null, except hidden,
 * which defaults to true, and autoHidden and optional, which default to false.
 */
class SCAPIFormElementInputText (
    val placeholder: String? = null,
    val defaultValue: String? = null,
    val autoCompleteType: SCAPIAutoCompleteType? = null,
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
