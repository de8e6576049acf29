/*
 * Describes a select input over SCAPIFormElementOption pairs, like the radio-button element but
 * with an optional prependOptionLabel; shared settings go to SCAPIFormElement, while label, hint,
 * notice and validators satisfy SCAPIFormInputElement.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Only identifier and label are required; options default to an empty list, hidden defaults to
 * true, and the remaining nullable fields default to null.
 */
class SCAPIFormElementSelectInput (
    val defaultValue: String? = null,
    val options: List<SCAPIFormElementOption> = emptyList(),
    val prependOptionLabel: String? = null,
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
