/*
 * Describes a file upload input holding the accepted MIME types and whether multiple files are
 * allowed. Both default to an empty list and false, so a bare instance lists no allowed types and
 * has multiple set to false; the remaining data is forwarded to the common base class.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

class SCAPIFormElementFileUploadInput(
    val allowedMimeTypes: List<SCMIMEType> = emptyList(),
    val multiple: Boolean = false,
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
