/*
 * Describes a family members input built from options, with two separate flags, is2FA and
 * show2FAHint, both false by default. The rest of its data goes to the common base class or fills
 * the input-element members, and omitted flags leave it shown, optional and editable.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

class SCAPIFormElementFamilyMembersInput(
    val options: List<SCAPIFormElementOption> = emptyList(),
    val is2FA: Boolean = false,
    val show2FAHint: Boolean = false,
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
