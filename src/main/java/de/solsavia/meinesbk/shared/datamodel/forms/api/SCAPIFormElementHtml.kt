/*
 * Carries HTML markup as a form element and forwards the shared element settings to
 * SCAPIFormElement.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

class SCAPIFormElementHtml(
    val html: String,
    identifier: String,
    jsonObject: JsonObject? = null,
    hidden: Boolean = true,
    autoHidden: Boolean = false,
    optional: Boolean = false,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? = null
) : SCAPIFormElement(identifier, jsonObject, hidden, autoHidden, optional, dependencyObserverConfiguration)
{
    /**
     * This is the only mutable state here and starts at zero; no code in this class assigns it, so
     * callers must set it.
     */
    var height: Float = 0.0F
}
