/*
 * Describes a bank details input built from a list of options, with the common element data passed
 * to the base class and the input-element members filled here.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * Unlike its sibling element classes, only options has a default, so hint, notice, validators, all
 * three flags and the dependency configuration must be passed explicitly, even when null.
 */
class SCAPIFormElementBankDetailsInput(
    val options: List<SCAPIFormElementOption> = emptyList(),
    identifier: String,
    override val label: String,
    override val hint: SCAPIFormInputElementHint?,
    override val notice: String?,
    centerServiceOptions: JsonObject?,
    override val validatorConfiguration: List<SCAPIFormElementValidatorConfiguration>?,
    isShown: Boolean,
    isRequired: Boolean,
    isReadonly: Boolean,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration?
):
    SCAPIFormElement(identifier, centerServiceOptions, isShown, isRequired, isReadonly, dependencyObserverConfiguration),
    SCAPIFormInputElement {}
