/*
 * Holds a headline form element, made of a label and an integer style, and passes the identifier,
 * JSON source, visibility flags, optional flag and dependency settings unchanged to the
 * SCAPIFormElement base.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

class SCAPIFormElementHeadline (
    val label: String,
    val style: Int = 0,
    identifier: String,
    jsonObject: JsonObject?,
    hidden: Boolean,
    autoHidden: Boolean,
    optional: Boolean,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration?
) :
    SCAPIFormElement(identifier, jsonObject, hidden, autoHidden, optional, dependencyObserverConfiguration)
