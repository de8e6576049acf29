/*
 * Models a labelled list of text entries shown in an SCAPIFormElementListStyle, with the shared
 * element settings passed to SCAPIFormElement.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * No parameter has a default, so callers must pass the style and every flag explicitly.
 */
class SCAPIFormElementList(
    val label: String,
    val entries: List<String>,
    val style: SCAPIFormElementListStyle,
    identifier: String,
    jsonObject: JsonObject?,
    hidden: Boolean,
    autoHidden: Boolean,
    optional: Boolean,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration?
) : SCAPIFormElement(identifier, jsonObject, hidden, autoHidden, optional, dependencyObserverConfiguration)
