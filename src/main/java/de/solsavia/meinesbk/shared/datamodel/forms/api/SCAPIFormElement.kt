/*
 * Base data shared by every form element; each subclass forwards identifier, options object,
 * visibility, required and read-only flags and an optional dependency observer configuration
 * through this open constructor.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

open class SCAPIFormElement(
    val identifier: String,
    val centerServiceOptions: JsonObject?,
    val isShown: Boolean,
    val isRequired: Boolean,
    val isReadonly: Boolean,
    val dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration?
    ) {
}
