/*
 * Describes a date input whose default value is held as an optional string rather than a parsed
 * date. The remaining configuration goes to the common base class and the input-element members,
 * and omitted flags make it shown, optional and editable.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

class SCAPIFormElementDateInput(
    val defaultValue: String? = null,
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
